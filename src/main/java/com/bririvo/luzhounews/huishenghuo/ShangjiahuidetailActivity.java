/*
 * Shows a merchant's details for the numeric id extra. getinfo fetches the record, fills the image
 * pager and the address, phone, email and web address fields, and stores the phone number in tel.
 * The call row reads tel, so before the reply arrives, or when the record has no number, it shows
 * a toast instead of opening the dialer. The radio group opens the merchant's goods list or its
 * privilege screen, passing the same id back as a string. setImgData builds one ImageView per
 * image for the pager.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.VWPageView;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店详情
 */
public class ShangjiahuidetailActivity extends BaseActivity {
	private Button back;
	private ViewPager viewpage;
	private TextView dizhi;
	private TextView dianhua;
	private TextView youxiang;
	private TextView wangzhi;
	private TextView title;
	/**
	 * Parsed from the "id" extra; a missing or non-numeric extra makes Integer.parseInt throw
	 * NumberFormatException in findview.
	 */
	private int identity;
	/**
	 * Null until the detail reply sets it, which the call row's null check covers.
	 */
	private String tel;
	private RadioGroup rg;
	private List<PathMap> list_image = new ArrayList<PathMap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangjiahui_detail);
		findview();
	}

	public void findview() {
		viewpage = (ViewPager) findViewById(R.id.adv_pager);
		dizhi = (TextView) findViewById(R.id.address);
		dianhua = (TextView) findViewById(R.id.phone);
		youxiang = (TextView) findViewById(R.id.email);
		wangzhi = (TextView) findViewById(R.id.net_address);
		rg = (RadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(onchecked);
		title = (TextView) findViewById(R.id.top_tv_title);
		title.setVisibility(View.VISIBLE);
		back = (Button) findViewById(R.id.top_btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();

		title.setText(intent.getStringExtra("title"));
		identity = Integer.parseInt(intent.getStringExtra("id"));
		getinfo();
		findViewById(R.id.calllayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(tel != null && !tel.equals("")){
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + tel));
					startActivity(intent);
				}else{
					Toast.makeText(ShangjiahuidetailActivity.this, "无电话号码!", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}
	/*
	 * 获取详情信息
	 */
	private void getinfo(){
		PathMap pathmap = Common.getArgs(this);
		pathmap.put("identity", identity);
		HttpKit.create().get(this,"/Hotel/CateringApi/infoshow",pathmap,new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				Log.v("详情数据",result.toString());
				PathMap data = result.getPathMap("show_data").getPathMap("data");	
				
				// The reply's image list replaces the field's initial empty list.
				list_image = data.getList("imagelist", PathMap.class);
				if(list_image.size()>0){
					init(list_image);
				}else{
					viewpage.setBackgroundResource(R.drawable.lz_icon);
				}
				dizhi.setText(data.getString("address"));
				dianhua.setText(data.getString("tel"));
				youxiang.setText(data.getString("email"));
				wangzhi.setText(data.getString("httpurl"));
				// Kept for the call row; the same value is also shown in dianhua.
				tel = data.getString("tel");				
			}
			
			@Override
			public void fail(HttpError fail) {
				Toast.makeText(ShangjiahuidetailActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	RadioGroup.OnCheckedChangeListener onchecked =new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The button that each case re-checks after handling a tap.
			RadioButton r = (RadioButton) findViewById(R.id.commercial_info);
			switch (checkedId) {
			case R.id.commercials:
				Intent intentsp = new Intent(ShangjiahuidetailActivity.this, SJshangpinAction.class);
				// SJshangpinAction 以字符串读取 id
				intentsp.putExtra("id", String.valueOf(identity));
				// RadioGroup reports only changes of selection, so moving it back to
				// commercial_info lets a later tap on the same option fire again. That re-check
				// raises one more callback with commercial_info's id, which matches no case.
				r.setChecked(true);
				startActivity(intentsp);
				break;
			case R.id.privlege_info:
				Intent intentyh = new Intent(ShangjiahuidetailActivity.this, YouhuixinxiActivity.class);
				intentyh.putExtra("id", String.valueOf(identity));
				r.setChecked(true);
				startActivity(intentyh);
				break;
			}
			
		}
	};

	/**
	 * Builds the image views and hands them to VWPageView, which fills the pager.
	 */
	private void init(List<PathMap> path) {
		VWPageView aPage = new VWPageView(viewpage,
				setImgData(path), this, null,null);
		aPage.initViewPager();
	}

	protected List<View> setImgData(List<PathMap> path) {
		List<View> advPics = new ArrayList<View>();
		try {
			for (int i = 0; i < path.size(); i++) {
				ImageView img = new ImageView(this);
				img.setTag(Apps.imageUrl()
						+ path.get(i).getString("image_big_Url"));
				// 图片地址为空时显示默认图
				if (!path.get(i).getString("image_big_Url").equals("")) {
					// The default icon is used when the cache returns false for this URL, as for
					// an empty path.
					if (!ImageUtil.IMAGE_SD_CACHE.get(
							Apps.imageUrl()
									+ path.get(i).getString("image_big_Url"),
							img)) {
						img.setImageResource(R.drawable.lz_icon);
					}
				} else {
					img.setImageResource(R.drawable.lz_icon);
				}
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				advPics.add(img);
			}
			return advPics;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return advPics;
	}
}
