/*
 * Shows a fee-payment screen with one password field and its clear button, under a top bar.
 * findView wires back, home, clear and login to one listener. The listener only acts on back,
 * which finishes the activity, and on delete, which empties the password field. Home and login
 * clicks fall to the default branch.
 */
package com.bririvo.luzhounews.chongzhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.luzhounews.R;

public class ChongzhiOldActivity extends Activity {
	Button btn_back, btn_c_psw, btn_login;
	Button btn_home;
	EditText et_psw;
	TextView tv_title;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_btn_back:
				finish();
				break;
			case R.id.delete:
				et_psw.setText("");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi_old);
		findView();
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.top_btn_back);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		btn_home = (Button) findViewById(R.id.top_btn_chongzhi);
		et_psw = (EditText) findViewById(R.id.edittextpwd);
		btn_c_psw = (Button) findViewById(R.id.delete);
		// This button is bound to R.id.chongzhi, which is not a case in the listener.
		btn_login = (Button) findViewById(R.id.chongzhi);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("费用缴纳");
		btn_home.setVisibility(View.VISIBLE);

		btn_back.setOnClickListener(click);
		btn_home.setOnClickListener(click);
		btn_c_psw.setOnClickListener(click);
		btn_login.setOnClickListener(click);
	}
}
