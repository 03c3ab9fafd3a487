/*
 * Shows a coupon's detail. findView first fills the title, content and a single image from the
 * intent extras. getInfo then requests the item for "favorite_id" and reads
 * show_data.data.imagelist. A non-empty list is shown in a Gallery through GgAdapter. An empty or
 * missing list hides the gallery and shows the single image instead. A failed request changes
 * nothing, so the extras-based view remains.
 */
package com.bririvo.luzhounews.geren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.adapter.GgAdapter;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class YouhuijuanDetailActivity extends BaseActivity {

	Button btn_back;
	TextView title;
	ImageView img;
	TextView tv_title;
	TextView tv_content;
	Gallery gl;
	/**
	 * This field is replaced by the response's imagelist in success. A new GgAdapter is built
	 * around each replacement.
	 */
	List<PathMap> list = new ArrayList<PathMap>();
	GgAdapter adapter;
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhuijuan_detail_layout);
		findView();
		getInfo();
	}
	
	private void findView(){
		btn_back = (Button)findViewById(R.id.top_btn_back);
		title = (TextView)findViewById(R.id.top_tv_title);
		img = (ImageView)findViewById(R.id.youhuijuan_detail_img);
		tv_title = (TextView)findViewById(R.id.youhuijuan_detail_tv_title);
		tv_content = (TextView)findViewById(R.id.youhuijuan_detail_tv_content);
		gl = (Gallery)findViewById(R.id.youhuijuan_detail_gl);
		intent = getIntent();
		
		// The tag is the full image URL: Apps.imageUrl() plus the "img" extra, which is the same
		// string given to the cache lookup below.
		img.setTag(Apps.imageUrl()+intent.getStringExtra("img"));
		// equals is called on the "img" extra, so the caller must supply it. An empty value shows
		// lz_icon, and a false return from IMAGE_SD_CACHE.get also falls back to lz_icon.
		if (!intent.getStringExtra("img").equals("")) {
			if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()+intent.getStringExtra("img"), img)){
				img.setImageDrawable(getResources().getDrawable(R.drawable.lz_icon));
			}
		}else {
			img.setImageDrawable(getResources().getDrawable(R.drawable.lz_icon));
		}
		
		tv_title.setText(intent.getStringExtra("title"));
		tv_content.setText(intent.getStringExtra("content"));
		
		btn_back.setVisibility(View.VISIBLE);
		title.setText("优惠劵详情");
		btn_back.setOnClickListener(click);
	}
	
	private void getInfo(){
		// The favorite_id extra is appended to the path, and no parameter map is sent.
		HttpKit.create().get(YouhuijuanDetailActivity.this, "/Hotel/MerchantApi/infoshow/type/J/identity/"+intent.getStringExtra("favorite_id"), null, new HttpPathMapResp() {
			@Override
			public void success(PathMap path) {
				PathMap show_data = path.getPathMap("show_data");
				PathMap data = show_data.getPathMap("data");
				// list is assigned before the null check below, so GgAdapter can receive null when
				// the response has no imagelist.
				list = data.getList("imagelist", PathMap.class);
				adapter = new GgAdapter(YouhuijuanDetailActivity.this, list);
				gl.setAdapter(adapter);
				// no gallery images: fall back to the single image passed in
				if (list==null||list.size()==0) {
					// This repeats the image loading from findView, so the single image is set
					// whenever the gallery is hidden.
					img.setVisibility(View.VISIBLE);
					
					// This logs the "identity" extra. WodeyouhuijuanActivity puts no such extra,
					// so when the screen is opened from there the log reads "null".
					Log.i("img", String.valueOf(intent.getStringExtra("identity")));
					Log.i("img", String.valueOf(intent.getStringExtra("identity")));
					Log.i("img", String.valueOf(intent.getStringExtra("identity")));
					
					gl.setVisibility(View.GONE);
					img.setTag(Apps.imageUrl()+intent.getStringExtra("img"));
					if (!intent.getStringExtra("img").equals("")) {
						if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()+intent.getStringExtra("img"), img)){
							img.setImageDrawable(getResources().getDrawable(R.drawable.lz_icon));
						}
					}else {
						img.setImageDrawable(getResources().getDrawable(R.drawable.lz_icon));
					}
				}else {
					// With gallery images present, img keeps the visibility and picture that
					// findView gave it.
					gl.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void fail(HttpError error) {
				
			}
		});
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
