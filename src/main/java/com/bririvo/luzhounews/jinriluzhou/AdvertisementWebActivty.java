/*
 * Shows a web page. onCreate reads url, title and push from the launching extras, sets up the
 * WebView and loads the url at once. Link taps stay in the same view, and back goes to
 * MainActivity when push is true.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;

public class AdvertisementWebActivty extends BaseActivity implements
		View.OnClickListener {

	private WebView web_mall;

	private Button top_btn_back;

	private TextView top_tv_title;

	private Bundle bundle;

	private String url = "";
	private boolean push = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_web);

		findView();
	}

	private void findView() {
		bundle = this.getIntent().getExtras();
		// The url must be present in the extras; it is loaded unchanged at the end of findView.
		this.url = bundle.getString("url");
		push = bundle.getBoolean("push");
		top_tv_title = (TextView) findViewById(R.id.top_tv_title); // 标题
		top_tv_title.setText(bundle.getString("title"));

		top_btn_back = (Button) findViewById(R.id.top_btn_back); // 返回
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);

		web_mall = (WebView) findViewById(R.id.web_mall); // 图文
		web_mall.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		web_mall.getSettings().setJavaScriptEnabled(true); // 是否支持js
		web_mall.getSettings().setAllowFileAccess(false); // 是否允许访问文件
		web_mall.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持javascript弹出窗口
		web_mall.getSettings().setLoadWithOverviewMode(true); // 适应屏幕
		web_mall.getSettings().setUseWideViewPort(true); // 适应屏幕
		web_mall.getSettings().setBuiltInZoomControls(true); // 是否支持图片缩放
		web_mall.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs starting with http, which covers https, load here; any other scheme is
				// dropped, since true is returned either way.
				if (url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		web_mall.loadUrl(this.url);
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
		// With push true, finishing and starting MainActivity replaces the default back step.
		if (push) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}
}
