/*
 * Shows one merchant advertisement. The advertisement identity from the launching intent's extras
 * is sent to the advert endpoint. The reply's title fills the header, and its HTML-escaped
 * description is unescaped and rendered in a WebView. findView must run before getAdvertisement
 * because it reads the extras bundle that the request uses. A push flag from the same extras
 * decides whether leaving the screen returns to the previous one or opens MainActivity.
 */
package com.bririvo.luzhounews.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

public class MallAdvertisementActivity extends BaseActivity implements View.OnClickListener {
	private Button top_btn_back;
	private TextView top_tv_title;
	private WebView web_mall;
	private Bundle bundle;
	/**
	 * Set from the extras' push value; when true, back navigation replaces this screen with
	 * MainActivity instead of popping the back stack.
	 */
	private boolean push = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_web);
		findView();
		getAdvertisement();
	}

	private void getAdvertisement() {
		PathMap maps = new PathMap();
		maps.put("identity", bundle.getString("identity"));
		HttpKit.create().get(this, "/ShoppingMall/MerchantAdvert/show/alt/json/version/1.2", maps,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap backData) {
						Log.v("广告详情", backData.toString());
						PathMap showdata = backData.getPathMap("show_data");
						top_tv_title.setText(showdata.getString("title"));
						// Entities are turned back into markup in a fixed order, so "&lt;p&gt;"
						// becomes "<p>", while "&amp;lt;" only becomes "&lt;" because &amp; is
						// handled after &lt;.
						web_mall.loadDataWithBaseURL(
								null,
								showdata.getString("description")
										.replace("&lt;", "<")
										.replace("&gt;", ">")
										.replace("&amp;", "&")
										.replace("&quot;", "\""),
								"text/html", "utf-8", null);
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(MallAdvertisementActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void findView() {
		bundle = this.getIntent().getExtras();
		push = bundle.getBoolean("push");
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		web_mall = (WebView)findViewById(R.id.web_mall);
		web_mall.setBackgroundColor(Color.TRANSPARENT);
		web_mall.getSettings().setJavaScriptEnabled(true);
		//自适应
		web_mall.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置满屏
		web_mall.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Links tapped in the page load in this same WebView, and returning true tells the
		        // WebView that the app handled the URL.
		        view.loadUrl(url);
		        return true;
		    }
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		if (push) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}
}
