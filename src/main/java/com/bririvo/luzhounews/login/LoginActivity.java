/*
 * Shows the member login screen: a WebView filled with member-privilege HTML fetched at start,
 * account and password fields with clear buttons, guest entry, and a link to ForgetActivity.
 * onClick requires both fields to be non-empty before getLogin posts the credentials together with
 * the device's ANDROID_ID. On success, fields from show_data are copied into shared preferences,
 * and the newsclass list is flattened into the _CUSTOMIZATION string. Push registration follows
 * when a phone number and push id are both stored. MainActivity then replaces this screen; guest
 * entry goes there without storing anything.
 */
package com.bririvo.luzhounews.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 账号
	private EditText account;
	// 密码
	private EditText pwd;
	// 标题栏
	private TextView title;
	private WebView login_web_tq;
	private Button delete, delete2, login, youke;
	/**
	 * Obtained from Common in onCreate. getLogin writes the session values here, and toRegister
	 * reads the phone number and push id back.
	 */
	SharedPreferences preferences;
	private TextView tv_forget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lu_zhou_news_login);
		preferences = Common.getSharedPreferences(getApplicationContext());
		account = (EditText) findViewById(R.id.edittextaccount);
		pwd = (EditText) findViewById(R.id.edittextshenfenzheng);
		title = (TextView) findViewById(R.id.top_tv_title);
		title.setText("会员特权");
		login_web_tq = (WebView) findViewById(R.id.login_web_tq);
		// 启用JavaScript
		login_web_tq.getSettings().setJavaScriptEnabled(true);
		// 单列布局
		login_web_tq.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Returning true after loadUrl keeps link clicks inside this WebView instead of handing
		// them to another app.
		login_web_tq.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				webView.loadUrl(url);
				return true;
			}
		});
		delete = (Button) findViewById(R.id.delete);
		delete2 = (Button) findViewById(R.id.delete2);
		login = (Button) findViewById(R.id.login);
		youke = (Button) findViewById(R.id.youke);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		delete.setOnClickListener(this);
		delete2.setOnClickListener(this);
		login.setOnClickListener(this);
		youke.setOnClickListener(this);
		// getTq runs once per creation. If it fails, only a toast appears and the WebView stays
		// empty.
		getTq();
	}

	/**
	 * 取出会员特权内容
	 */
	private void getTq() {
		HttpKit.create().get("/Hotel/GiftInfoApi/showinfo/identity/101",
				null, new HttpPathMapResp() {
					@Override
					public void success(PathMap path) {
						PathMap datas = path
								.getPathMap("show_data").getPathMap("data");
						// The HTML comes from show_data.data.mydescribe and is loaded as text/html
						// in utf-8 with a null base URL.
						login_web_tq.loadDataWithBaseURL(null,
								datas.getString("mydescribe"), "text/html",
								"utf-8", null);
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(LoginActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 登陆
	 */
	private void getLogin() {
		// Starts from the argument map built by Common.getArgs and adds uname, upass and
		// machinecode, the device's Settings.Secure ANDROID_ID.
		PathMap map = Common.getArgs(this);
		map.put("uname", account.getText().toString());
		map.put("upass", pwd.getText().toString());
		map.put("machinecode", Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID));
		HttpKit.create().post(this, "/Index/Authentication/appRegLogin", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap path) {
						PathMap map = path
								.getPathMap("show_data");
						// Each value is written and committed in its own edit. _PHONE_NUMBER is
						// the typed account text, not a server field, and _LOGON_STATUS is set to
						// true after the server fields.
						preferences
								.edit()
								.putString("_PHONE_NUMBER",
										account.getText().toString()).commit();
						preferences.edit()
								.putString("_USER_NAME", map.getString("username"))
								.commit();
						preferences.edit()
								.putBoolean("_ISVIP", map.getBoolean("isvip"))
								.commit();
						preferences.edit()
								.putString("_USER_ID", map.getString("userid"))
								.commit();
						preferences.edit()
								.putString("_CARD_NUM", map.getString("cardnum"))
								.commit();
						preferences.edit()
								.putString("_ISCARD", map.getString("iscard"))
								.commit();
						preferences
								.edit()
								.putString("_INTEGRAL_NUM",
										map.getString("integral_all")).commit();
						preferences.edit().putBoolean("_LOGON_STATUS", true)
								.commit();
						preferences.edit().putString("_TOKEN", map.getString("token"))
						.commit();
						preferences.edit().putString("_IS_REAL_NAME", map.getString("is_real_name"))
						.commit();
						
						// Each newsclass entry becomes "identity,type,title,url#", with "00" used
						// when url is missing or empty. For example, {1,a,News,""} and
						// {2,b,Video,"v.html"} give "1,a,News,00#2,b,Video,v.html#".
						List<PathMap> _list = new ArrayList<PathMap>();
						_list.addAll(map.getList("newsclass",
								PathMap.class));
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < _list.size(); i++) {
							buffer.append(_list.get(i).getString("identity") + ",");
							buffer.append(_list.get(i).getString("type") + ",");
							buffer.append(_list.get(i).getString("title") + ",");
							if(_list.get(i).get("url")!=null&&!_list.get(i).getString("url").equals("")){
								buffer.append(_list.get(i).getString("url")+ "#");
							}else {
								buffer.append("00"+"#");
							}
							
						}
						// A non-empty buffer always ends with '#', so one deleteCharAt removes it.
						// An empty list removes any _CUSTOMIZATION left from an earlier login.
						if (buffer.length() != 0) {
							buffer.deleteCharAt(buffer.length() - 1);
							preferences.edit().remove("_CUSTOMIZATION").commit();
							preferences.edit()
									.putString("_CUSTOMIZATION", buffer.toString()).commit();
						}else {
							preferences.edit().remove("_CUSTOMIZATION").commit();
						}
						Toast.makeText(LoginActivity.this, "登录成功!",
								Toast.LENGTH_SHORT).show();
						// _PHONE_NUMBER was just written, so this mainly depends on whether a push
						// id is already stored. The registration runs asynchronously and does not
						// hold up navigation.
						if(!preferences.getString("_PHONE_NUMBER", "").equals("")&&!preferences.getString("_USER_PUSH_ID", "").equals("")){
							toRegister();
						}
						// Finishing after starting MainActivity keeps the back button from
						// returning to the login screen.
						startActivity(new Intent(getApplicationContext(),
								MainActivity.class));
						finish();
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(LoginActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete:
			account.setText("");
			break;
		case R.id.delete2:
			pwd.setText("");
			break;
		case R.id.login:
			// The account is checked before the password, so only one toast appears; getLogin runs
			// only when both fields are non-empty.
			if (account.getText().toString().equals("")) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (pwd.getText().toString().equals("")) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					getLogin();
				}
			}
			break;
		// Guest entry writes no preferences, so _LOGON_STATUS and the user fields keep whatever
		// values they already had.
		case R.id.youke:
			startActivity(new Intent(getApplicationContext(),
					MainActivity.class));
			finish();
			break;
		case R.id.tv_forget:
			// No finish here, so pressing back in ForgetActivity returns to this login screen.
			startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
			break;
		}
	}
	//HttpPush接口
	private void toRegister(){
		// userid is the stored phone number rather than the server's user id, and sjname is a
		// fixed value. Success and failure are only logged.
		PathMap map=new PathMap();
		map.put("userid", preferences.getString("_PHONE_NUMBER", ""));
		map.put("pushid", preferences.getString("_USER_PUSH_ID", ""));
		map.put("sjname", "luzhou");
		HttpKit.create().get("http://push.example/index.php/Push/Pushrolls/LoginPush", map, new HttpPathMapResp() {
			@Override
			public void success(PathMap path) {
				Log.v("success", path.toString());
			}
			@Override
			public void fail(HttpError error) {
				Log.v("fail", error.toString());
			}
		});
	}
}
