/*
 * Shows one information page whose HTML is fetched from the server and rendered in a WebView; the
 * page is chosen by the title passed in the launching intent. onCreate binds the views first,
 * because the network callback writes into the WebView, then starts the request and sets the title
 * bar from the same extra.
 */
package com.bririvo.luzhounews.geren;

import android.os.Bundle;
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
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

public class PersonDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private Button btn_back;
	private WebView web_person_detail;
	private String identity = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);

		findView();
		getInfoDetail();
		initDetail();
	}

	private void getInfoDetail() {
		String title = getIntent().getStringExtra("title");
		// The title maps to a server page id: "业务简介" gives 98, "联系方式" gives 99, and any other
		// title gives 100.
		if (title.equals("业务简介")) {
			identity = "98";
		} else if (title.equals("联系方式")) {
			identity = "99";
		} else {
			identity = "100";
		}
		HttpKit.create().get(this, "/Hotel/GiftInfoApi/showinfo/identity/"+identity,
				null, new HttpPathMapResp() {
					public void success(PathMap success) {
						// The HTML is read from show_data.data.mydescribe; with a null base URL,
						// relative links in it have no site to resolve against.
						web_person_detail.loadDataWithBaseURL(null,
								success.getPathMap("show_data").getPathMap("data")
										.getString("mydescribe"), "text/html",
								"utf-8", null);
					}
					public void fail(HttpError error) {
						Toast.makeText(PersonDetailActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
	private void initDetail() {
		// 传递下来的title值
		tv_title.setText(getIntent().getStringExtra("title"));
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		btn_back = (Button) findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		web_person_detail = (WebView) findViewById(R.id.web_person_detail);
		// JavaScript is enabled for the server's HTML, and SINGLE_COLUMN fits the content to the
		// screen width.
		web_person_detail.getSettings().setJavaScriptEnabled(true);
		web_person_detail.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_person_detail.setWebViewClient(new WebViewClient() {
			// 使用WebView加载显示url
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside
				// this screen instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
