/*
 * Runs a two-step password reset. sendCode posts the phone number to request a verification code
 * and stores the key from the reply. submit later posts the phone, the typed code, that key and
 * the new password. onClick checks the input and picks the step. The key field is the state the
 * two requests share: submit is reached only while key is non-empty, so a code request must have
 * succeeded first. A successful reset closes the activity.
 */
package com.bririvo.luzhounews.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
	// 返回按钮
	private Button top_btn_back;
	// 标题文本
	private TextView top_tv_title;
	// 手机号码
	private EditText edit_phone;
	// 清除手机号码按钮
	private Button btn_clear_phone;
	// 输入验证码
	private EditText edit_code;
	// 发送验证码
	private Button btn_send;
	// 密码
	private EditText edit_pwd;
	// 清除密码
	private Button btn_clear_pwd;
	// 确认密码
	private EditText edit_pwd_again;
	// 清空确认密码
	private Button btn_clear_pwd_again;
	// 提交
	private Button btn_submit;
	// KEY值
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		// findView must run after setContentView, because it looks up every view in the
		// activity_forget layout and registers this activity as the click listener.
		findView();
	}

	private void findView() {
		// 返回按钮
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		// 标题文本
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("找回密码");
		// 手机号码
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		// 清除手机号码按钮
		btn_clear_phone = (Button) findViewById(R.id.btn_clear_phone);
		// 输入验证码
		edit_code = (EditText) findViewById(R.id.edit_code);
		// 发送验证码
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// 密码
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		// 清除密码
		btn_clear_pwd = (Button) findViewById(R.id.btn_clear_pwd);
		// 确认密码
		edit_pwd_again = (EditText) findViewById(R.id.edit_pwd_again);
		// 清空确认密码
		btn_clear_pwd_again = (Button) findViewById(R.id.btn_clear_pwd_again);
		// 提交
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_clear_phone = (Button) findViewById(R.id.btn_clear_phone);
		btn_clear_phone.setOnClickListener(this);
		btn_clear_pwd = (Button) findViewById(R.id.btn_clear_pwd);
		btn_clear_pwd.setOnClickListener(this);
		btn_clear_pwd_again = (Button) findViewById(R.id.btn_clear_pwd_again);
		btn_clear_pwd_again.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回按钮，销毁当前ACTIVITY
		case R.id.top_btn_back:
			onBackPressed();
			break;
		// 发送验证码
		case R.id.btn_send:
			// Only the length is checked, so any 11 characters pass. For example, "13800000000"
			// sends a code, while the 10-character "1380000000" only shows the toast.
			if (edit_phone.getText().toString().length() == 11) {
				sendCode();
			} else {
				Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		// 提交修改密码
		case R.id.btn_submit:
			// The checks run in a fixed order: phone length, non-empty code, key obtained, both
			// passwords non-empty, passwords equal. The first check that fails shows its toast,
			// and no request is sent.
			if (edit_phone.getText().toString().length() == 11) {
				if (!edit_code.getText().toString().equals("")) {
					// key stays empty until a sendCode request succeeds, and sendCode clears it
					// again when a request fails.
					if (!key.equals("")) {
						if (!edit_pwd.getText().toString().equals("")
								&& !edit_pwd_again.getText().toString()
										.equals("")) {
							if (edit_pwd.getText().toString()
									.equals(edit_pwd_again.getText().toString())) {
								submit();
							}else {
								Toast.makeText(this, "新密码和确认密码不一致",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, "新密码和确认密码不一致",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请获取验证码后提交!", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "请输入正确的验证码!", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_clear_phone:
			edit_phone.setText("");
			break;
		case R.id.btn_clear_pwd:
			edit_pwd.setText("");
			break;
		case R.id.btn_clear_pwd_again:
			edit_pwd_again.setText("");
			break;
		}

	}

	// 提交
	private void submit() {
		// username carries the phone number, checkcode the typed code, key the value from the
		// latest successful sendCode, and pwd the new password. The confirmation field is compared
		// locally and is not sent.
		PathMap map = new PathMap();
		map.put("username", edit_phone.getText().toString());
		
		map.put("checkcode", edit_code.getText().toString());
		map.put("key", key);
		map.put("pwd", edit_pwd.getText().toString());
		HttpKit.create().post(
				this,
				"/Authentication/Forgot/launch/alt/json/version/1.2",
				map, new HttpPathMapResp() {

					@Override
					public void success(PathMap path) {
						Log.v("修改密码", path.toString());
						Toast.makeText(ForgetActivity.this, "修改成功!",
								Toast.LENGTH_SHORT).show();
						// After a successful reset the screen closes, returning to whatever
						// activity opened it.
						finish();
					}

					@Override
					public void fail(HttpError error) {
						// A failure leaves the fields and key as they are, so the user can correct
						// the input and submit again.
						Toast.makeText(ForgetActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 发送验证码
	private void sendCode() {
		PathMap map = new PathMap();
		// actype "mms" and receive (the phone number) are the only parameters of the code request.
		map.put("actype", "mms");
		map.put("receive", edit_phone.getText().toString());
		HttpKit.create().post(this,
				"/Authentication/Forgot/send/alt/json/version/1.2", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap path) {
						Log.v("发送验证码", path.toString());
						// key is cleared and then replaced by show_data.key from this reply, so
						// submit always uses the key from the latest successful request.
						key = "";
						Toast.makeText(ForgetActivity.this, "发送成功!",
								Toast.LENGTH_SHORT).show();
						// After the first success the button label changes to invite another
						// request; pressing it runs sendCode again and replaces key.
						btn_send.setText("重新获取");
						key = path.getPathMap("show_data").getString("key");
					}

					@Override
					public void fail(HttpError error) {
						// Clearing key on failure makes submit refuse, with the get-code toast,
						// until a later request succeeds.
						key = "";
						Toast.makeText(ForgetActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
