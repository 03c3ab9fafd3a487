/*
 * Shows an advertisement with a picture slider. onCreate binds the views and reads identity, then
 * getInfo requests advertshow and fills title, date and description as plain text. The reply's
 * imagelist replaces list; if it is non-empty, each entry becomes an ImageView page handed to
 * VWPageView, and if it is empty the pager shows the lz_icon background instead. The back button
 * simply finishes the activity.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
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
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.VWPageView;
import com.bririvo.luzhounews.adapter.GgAdapter;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class GuanggaoDetailActivity extends BaseActivity {

	Intent intent;
	ViewPager viewpage;
	Gallery gl;
	ImageView img;
	GgAdapter adapter;
	RadioGroup rg;
	TextView tv_title, tv_time, tv_content, title;
	Button btn_back;
	/**
	 * Replaced wholesale by the reply's imagelist in getInfo.
	 */
	List<PathMap> list = new ArrayList<PathMap>();

	String identity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanggao_detail_layout);
		findView();
		getInfo();

	}

	// 选中与当前图片对应的单选按钮
	AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			rg.check(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 滑动图片
	 */
	private void init(List<PathMap> list) {

		// The pager gets one view per list entry; the two trailing arguments are passed as null.
		VWPageView aPage = new VWPageView(viewpage, setImgData(list), this,
				null, null);
		aPage.initViewPager();
	}

	/**
	 * 设置广告数据
	 */
	protected List<View> setImgData(List<PathMap> list) {

		List<View> advPics = new ArrayList<View>();

		for (int i = 0; i < list.size(); i++) {
			ImageView img = new ImageView(this);
			img.setTag(Apps.imageUrl() + list.get(i).getString("image_big_Url"));
			if (!list.get(i).getString("image_big_Url").equals("")){
				if (!ImageUtil.IMAGE_SD_CACHE
						.get(Apps.imageUrl()
								+ list.get(i).getString("image_big_Url"), img)) {
					img.setImageResource(R.drawable.lz_icon);
				}
			} else {
				img.setImageResource(R.drawable.lz_icon);
			}
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			advPics.add(img);
		}

		return advPics;
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Back only finishes this screen; there is no push handling here.
			GuanggaoDetailActivity.this.finish();
		}
	};

	// 查找
	private void findView() {
		viewpage = (ViewPager) findViewById(R.id.adv_pager);
		btn_back = (Button) findViewById(R.id.top_btn_back);
		title = (TextView) findViewById(R.id.top_tv_title);
		tv_title = (TextView) findViewById(R.id.guanggao_detail_tv_title);
		tv_time = (TextView) findViewById(R.id.guanggao_detail_tv_time);
		tv_content = (TextView) findViewById(R.id.guanggao_detail_tv_content);
		intent = getIntent();
		identity = intent.getStringExtra("identity");
		btn_back.setVisibility(View.VISIBLE);
		title.setText("i泸州");
		btn_back.setOnClickListener(click);
	}

	// 设置RadioGroup属性
	private void getRadio() {
		// Adds one radio button per list entry, with ids 0 to size minus one matching the pager
		// positions.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setVisibility(View.VISIBLE);
			rb.setButtonDrawable(R.drawable.kuanggao_select);

			rb.setId(i);
			rg.addView(rb);

		}
	}

	private void getInfo() {
		HttpKit.create().get(this,
				"/Hotel/LuzhouApi/advertshow/identity/" + identity, null,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						PathMap datas = result.getPathMap("show_data")
								.getPathMap("data");
						tv_title.setText(datas.getString("title"));
						tv_time.setText(datas.getString("create_date"));
						// mydescribe is shown as raw text here, so any HTML markup in it appears
						// unrendered.
						tv_content.setText(datas.getString("mydescribe"));

						list = datas.getList("imagelist", PathMap.class);
						System.out.println(list.size() + "0.0");

						// With no images, no pages are built and the pager shows the icon as its
						// background.
						if (list.size() > 0) {
							init(list);
						} else {
							viewpage.setBackgroundResource(R.drawable.lz_icon);
						}

					}

					// A failure is shown as a toast, and the screen keeps its empty fields.
					@Override
					public void fail(HttpError error) {
						Toast.makeText(GuanggaoDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
}
