/*
 * Shows a fee-payment web page inside a WebView, under a top bar with a back button and a home
 * button. onCreate inflates the layout and calls findView, which binds the views, loads the shared
 * preferences and attaches one click listener to both buttons. It then loads the fixed address and
 * configures the WebView through initHtml. Back closes this screen. Home stores a flag in
 * preferences and then starts MainActivity. MyWebViewClient loads links starting with "http" in
 * the same view and stops page loads for any other scheme.
 */
package com.bririvo.luzhounews.chongzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;

public class ChongzhiMainActivity extends Activity {
	private Button btn_back, btn_home;
	private TextView tv_title;
	private WebView ht_in;
	/**
	 * Fixed start address, loaded once in onCreate.
	 */
	private String url = "https://www.payment-portal.example/";
	/**
	 * Set in findView, so it is null until onCreate has run. The home click depends on it.
	 */
	SharedPreferences preferences;

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_btn_back:
				finish();
				break;
			case R.id.top_btn_chongzhi:
				// commit writes synchronously, so _HOME is stored before MainActivity is started.
				preferences.edit().putInt("_HOME", 1).commit();
				Intent intent = new Intent(ChongzhiMainActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		findView();

		ht_in.loadUrl(url);
		initHtml(ht_in);
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.top_btn_back);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		btn_home = (Button) findViewById(R.id.top_btn_chongzhi);
		ht_in = (WebView) findViewById(R.id.ht_in);
		// Read here rather than at field initialisation because the application context is only
		// available once the activity exists.
		preferences = Common.getSharedPreferences(getApplicationContext());

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("费用缴纳");
		btn_home.setVisibility(View.VISIBLE);

		btn_back.setOnClickListener(click);
		btn_home.setOnClickListener(click);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initHtml(WebView myWebview) {
		myWebview.setLongClickable(false);
		myWebview.getSettings().setJavaScriptEnabled(true);
		myWebview.requestFocus();
		myWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		myWebview.setWebViewClient(new MyWebViewClient());
		myWebview.getSettings().setBuiltInZoomControls(true);
		myWebview.getSettings().setLoadWithOverviewMode(true);
		myWebview.getSettings().setUseWideViewPort(true);
	}

	class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The "http" prefix matches both http and https. Returning true for any other scheme
			// tells the WebView not to load that URL.
			if (!url.startsWith("http")) {
				return true;
			}
			System.out.println(url + ".....");
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Same prefix test as shouldOverrideUrlLoading, applied when a load actually starts.
			if (!url.startsWith("http")) {
				// non-http schemes are not loaded in the page
				view.stopLoading();
				handleRedirectUrl(view, url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		private boolean handleRedirectUrl(WebView view, String url) {
			return true;
		}
	}

}
