/*
 * Shows one gift's description as HTML. onCreate inflates the layout, findView sets up the title
 * bar and the WebView, and getIntegralDetail then requests the gift named by the "identity" intent
 * extra. On success the "mydescribe" field under show_data.data is rendered in the WebView; on
 * failure the error message is shown as a toast.
 */
package com.bririvo.luzhounews.jifenhuanli;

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
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

public class IntegralDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_title;
	private Button btn_back;
	private WebView web_integral_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_detail);
		findView();
		// Must come after findView, because the success callback writes into web_integral_detail,
		// which findView assigns.
		getIntegralDetail();
	}

	private void getIntegralDetail() {
		// If the "identity" extra is missing, getStringExtra returns null and string concatenation
		// appends the literal text "null" to the path.
		HttpKit.create().get(this, "/Hotel/ClientApi/giftshow/identity/"+getIntent().getStringExtra("identity"), null, new HttpPathMapResp(){

			@Override
			public void success(PathMap path) {
				Log.v("礼品详情", path.toString());
				// With a null base URL the HTML loads as if from about:blank, so relative links
				// and images in it have no site to resolve against.
				web_integral_detail.loadDataWithBaseURL(null,
						path.getPathMap("show_data").getPathMap("data")
								.getString("mydescribe"), "text/html", "utf-8", null);
			}

			@Override
			public void fail(HttpError error) {
				Toast.makeText(IntegralDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_title.setText("礼品详情");
		web_integral_detail = (WebView) findViewById(R.id.web_integral_detail);
		web_integral_detail.getSettings().setJavaScriptEnabled(true);
		web_integral_detail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_integral_detail.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps a tapped link inside this WebView
				// instead of handing it to another app.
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
