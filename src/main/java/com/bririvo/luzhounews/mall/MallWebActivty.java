/*
 * Displays a web page, whose url and title come from the launch extras, in a WebView set up for
 * scripts, cookies and DOM storage, with pages fitted to the screen width. Link taps stay in the
 * same view, and the WebView is paused, resumed and destroyed along with the activity.
 */
package com.bririvo.luzhounews.mall;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.luzhounews.R;

public class MallWebActivty extends BaseActivity implements View.OnClickListener {
	private Button top_btn_back;
	private TextView top_tv_title;
	private WebView web_mall;
	private String url = "";
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_web);
		findView();
	}

	private void findView() {
		bundle = getIntent().getExtras();
		url = bundle.getString("url");
		Log.v(url, url);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText(bundle.getString("title"));

		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);

		web_mall = (WebView) findViewById(R.id.web_mall);
		
		web_mall.getSettings().setBuiltInZoomControls(false);// 不显示放大缩小
		web_mall.getSettings().setBlockNetworkImage(false);
		web_mall.getSettings().setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);

		web_mall.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Wide viewport together with overview mode makes pages laid out for a wide screen open
		// zoomed out to fit the display.
		web_mall.getSettings().setUseWideViewPort(true);
		web_mall.getSettings().setLoadWithOverviewMode(true);
		web_mall.getSettings().setDomStorageEnabled(true);
		web_mall.requestFocus();

		web_mall.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links starting with http, which includes https, are loaded here; returning
				// true for every URL means links with other schemes are not loaded anywhere.
				if (url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}
		});

		web_mall.setWebChromeClient(m_chromeClient);
		web_mall.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * With an empty onShowCustomView, a page's request to show a custom view, such as fullscreen
	 * video, puts nothing on screen.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is torn down after super.onDestroy, and the field is nulled so the activity
		// keeps no reference to it.
		web_mall.removeAllViews();
		web_mall.destroy();
		web_mall = null;
	}

	@Override
	protected void onPause() {
		// Pausing and resuming the WebView alongside the activity stops and restarts the page's
		// processing while the screen is hidden.
		web_mall.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		web_mall.onResume();
		super.onResume();
	}
}
