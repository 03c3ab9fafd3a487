/*
 * Shows the membership-card agreement and lets the user claim a card. getRule loads the agreement
 * HTML (page id 97) into a WebView. The confirm button calls submitMessage only while the agree
 * checkbox is ticked. A successful claim stores the card number, card flag and point total in the
 * shared preferences, returns result code 1 and closes the screen.
 */
package com.bririvo.luzhounews.geren;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

public class VipCardGetRuleActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView top_tv_title;
	private Button top_btn_back;
	private CheckBox cbox_ok;
	private Button btn_ok;
	private WebView web_rule;
	private SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardrule);

		findView();

		getRule();
	}

	private void findView() {
		// preferences is needed later by submitMessage, both for the token it sends and for the
		// card data it stores.
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("会员协议");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		web_rule = (WebView) findViewById(R.id.web_rule);
		web_rule.getSettings().setJavaScriptEnabled(true);
		web_rule.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_rule.setWebViewClient(new WebViewClient() {
			// 使用WebView加载显示url
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside the
				// agreement screen.
				view.loadUrl(url);
				return true;
			}
		});
		cbox_ok = (CheckBox) findViewById(R.id.cbox_ok);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	private void getRule() {
		HttpKit.create().get(this, "/Hotel/GiftInfoApi/showinfo/identity/97",
				null, new HttpPathMapResp() {
					@Override
					public void success(PathMap path) {
						// The agreement HTML is read from show_data.data.mydescribe, the same
						// response shape used for the other information pages.
						PathMap datas = path.getPathMap("show_data")
								.getPathMap("data");
						web_rule.loadDataWithBaseURL(null,
								datas.getString("mydescribe"), "text/html",
								"utf-8", null);
					}

					// If loading fails, the WebView stays blank and no message is shown.
					@Override
					public void fail(HttpError error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			// With the box unticked, only a reminder toast is shown and no request is sent.
			if (cbox_ok.isChecked()) {
				submitMessage();
			} else {
				Toast.makeText(this, "请勾选同意协议!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void submitMessage() {
		PathMap map = new PathMap();
		// Only the token is sent; a missing token goes out as an empty string.
		map.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().post(this, "/System/Subscriber/getcard/alt/json/version/1.2", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap path) {
						Log.v("领取会员卡", path.toString());
						Toast.makeText(VipCardGetRuleActivity.this, "领取会员卡成功!",
								Toast.LENGTH_SHORT).show();
						// Each value is written with its own edit and commit; all three are read
						// from show_data in the response, under cardnum, iscard and integral_all.
						preferences
								.edit()
								.putString(
										"_CARD_NUM",
										path.getPathMap("show_data").getString(
												"cardnum")).commit();
						preferences
								.edit()
								.putString(
										"_ISCARD",
										path.getPathMap("show_data").getString(
												"iscard")).commit();
						preferences
								.edit()
								.putString(
										"_INTEGRAL_NUM",
										path.getPathMap("show_data").getString(
												"integral_all")).commit();
						// Result code 1 tells the caller that a card was claimed, and finish then
						// closes the agreement screen.
						setResult(1);
						finish();
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(VipCardGetRuleActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
}
