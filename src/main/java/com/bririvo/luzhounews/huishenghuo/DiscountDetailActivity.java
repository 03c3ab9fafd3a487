/*
 * Shows a merchant offer's detail built entirely from the launching intent's extras. findView
 * splits the comma-separated "imagelist" extra into image paths and hides the carousel area when
 * it is empty. initPage then turns those paths into carousel pages, and initDetail sets the title
 * and loads the "web" HTML. The order in onCreate matters, since both later steps read state that
 * findView fills. The only network call is the claim request, sent when the claim row is tapped
 * and a user id or token is stored.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家优惠详情
 * 
 * 
 */
public class DiscountDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;

	private Button btn_back;

	/**
	 * Intent extras kept for initDetail; they must hold "imagelist", "title" and "web".
	 */
	private Bundle bundle;

	private WebView web_discount_detail;

	/**
	 * Image paths split from "imagelist"; the list stays empty when that extra is "".
	 */
	private List<String> list_image = new ArrayList<String>();

	private ViewPager viewPager;

	private ViewGroup viewGroup;

	private LinearLayout lin_discount;

	private SharedPreferences preferences;

	/**
	 * Carousel area, shown only when "imagelist" is non-empty.
	 */
	private RelativeLayout view_index_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_detail);
		findView();
		// Runs even when there are no images, in which case VTPageView gets an empty page list.
		initPage();
		initDetail();
	}

	/**
	 * 初始化轮播
	 */
	private void initPage() {
		VTPageView aPage = new VTPageView(viewPager, viewGroup, setImageData(),
				getApplicationContext());
		aPage.initViewPager();
	}

	/**
	 * 初始化轮播数据
	 * 
	 * @return
	 */
	private List<View> setImageData() {
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list_image.size(); i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.no_pic);
			// The tag is the full URL: the Apps.imageUrl() prefix plus the path.
			img.setTag(Apps.imageUrl() + list_image.get(i));
			if (!list_image.get(i).equals("")) {

				// A false result from the cache lookup puts the placeholder back.
				if (!ImageUtil.IMAGE_SD_CACHE.get(
						Apps.imageUrl() + list_image.get(i), img)) {
					img.setImageResource(R.drawable.no_pic);
				}

			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			advPics.add(img);
		}
		return advPics;
	}

	/**
	 * 加载详情
	 */
	private void initDetail() {
		tv_title.setText(bundle.getString("title"));
		// The HTML string comes straight from the "web" extra and is loaded with a null base URL.
		web_discount_detail.loadDataWithBaseURL(null, bundle.getString("web"), "text/html", "utf-8", null);
	}

	/**
	 * 查找视图
	 */
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		bundle = getIntent().getExtras();
		Log.v("图片",bundle.getString("imagelist"));
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		btn_back = (Button) findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		view_index_layout = (RelativeLayout) findViewById(R.id.view_index_layout);
		// 获取并处理图片
		String temp_str[] = bundle.getString("imagelist").split(",");
		if (!bundle.getString("imagelist").equals("")) {
			view_index_layout.setVisibility(View.VISIBLE);
			for (String image : temp_str) {
				list_image.add(image);
			}
		}else{
			view_index_layout.setVisibility(View.GONE);
		}
		web_discount_detail = (WebView) findViewById(R.id.web_discount_detail);
		// 允许js
		web_discount_detail.getSettings().setJavaScriptEnabled(true);
		web_discount_detail.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Returning true after loadUrl keeps tapped links inside this WebView.
		web_discount_detail.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		lin_discount = (LinearLayout) findViewById(R.id.lin_discount);
		lin_discount.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.lin_discount:
			// 判断是否登录
			if (preferences.getString("_USER_ID", "").equals("")
					&& preferences.getString("_TOKEN", "").equals("")) {
				startActivity(new Intent(this, CheckLoginActivity.class));
			} else {
				receiveDiscount();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 领取优惠
	 */
	private void receiveDiscount() {
		// Sends the user id, the token, type fixed at 1, and the offer id from the intent's "id"
		// extra.
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("type", 1);
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("infoid", getIntent().getStringExtra("id"));
		HttpKit.create().get(this, "/Hotel/ClientApi/favoriteadd", map,
				new HttpPathMapResp() {

					@Override
					public void fail(HttpError fail) {
						Toast.makeText(DiscountDetailActivity.this,
								fail.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(PathMap success) {
						// On success, shows a fixed message without reading the response.
						Toast.makeText(DiscountDetailActivity.this, "领取成功!", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
