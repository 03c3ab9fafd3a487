/*
 * Shows a questionnaire web page for one item, picked by the identity in the launch extras, inside
 * a WebView whose title text also comes from the extras. findView builds the page URL from the API
 * base, that identity and the stored login token, then configures the WebView and loads the page
 * in one pass. Page alerts appear as native dialogs, and what the back button does depends on the
 * push extra.
 */
package com.bririvo.luzhounews.mall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;

public class MallVoteWebActivty extends BaseActivity implements View.OnClickListener {
	private Button top_btn_back;
	private TextView top_tv_title;
	private WebView web_mall;
	private String url = "";
	private boolean push = false;
	private String identity = "";
	
	private Bundle bundle;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_web);
		findView();
	}
	

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		// The launching intent must carry extras; with none, bundle is null and the getString call
		// on the next line fails.
		bundle = getIntent().getExtras();
		identity = bundle.getString("identity");
		// The token is a path segment, e.g. identity 42 and token abc give apiUrl() +
		// "/Client/Questionnaire/questionHtml/identity/42/token/abc/version/1.2".
		url = Apps.apiUrl()+"/Client/Questionnaire/questionHtml/identity/"+identity+"/token/"+
				preferences.getString("_TOKEN", "")+"/version/1.2";
		push = bundle.getBoolean("push");
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText(bundle.getString("title"));

		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);

		web_mall = (WebView) findViewById(R.id.web_mall);
		// The transparent colour lets the layout background show through the page.
		web_mall.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

		// 设置Web视图
		web_mall.getSettings().setJavaScriptEnabled(true);
		web_mall.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web_mall.getSettings().setAllowFileAccess(true);
		web_mall.getSettings().setBuiltInZoomControls(true);
		web_mall.getSettings().setSupportZoom(true);
		web_mall.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前的webview中跳转到新的url
				view.loadUrl(url);
				// Loading the URL here and returning true keeps every link navigation inside this
				// WebView rather than passing it to another app.
				return true;
			}
		});
		
		// 用原生对话框显示网页的alert
		web_mall.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert is confirmed before the dialog appears, so page script continues at
				// once; the native dialog only displays the message, and its button adds nothing.
				// Returning true stops the WebView from showing its own alert.
				result.confirm();
				new AlertDialog.Builder(MallVoteWebActivty.this).setTitle("温馨提示")
						.setMessage(message)
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							}
						}).create().show();
				return true;
			}
		});
		// 载入链接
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

	@Override
	public void onBackPressed() {
     	// When opened with push set, back finishes this screen and starts MainActivity rather than
     	// returning to whatever lay beneath; otherwise normal back handling applies.
     	if(push){
			this.finish();
			startActivity(new Intent(this,MainActivity.class));
		}else{
			super.onBackPressed();
		}
	}
}
