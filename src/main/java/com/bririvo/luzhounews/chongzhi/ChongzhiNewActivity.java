/*
 * Shows a fee-payment form with three text fields (et_name, et_card, et_shenfen), each paired with
 * its own clear button, under a top bar. findView binds every view and attaches the one shared
 * listener to the back, home and three clear buttons. The listener's switch finishes the activity
 * on back and empties the matching field on a clear button. Any other id, including the home
 * button, falls to the default branch.
 */
package com.bririvo.luzhounews.chongzhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.luzhounews.R;

public class ChongzhiNewActivity extends Activity {
	private Button btn_back, btn_c_name, btn_c_card, btn_c_shenfen;
	private Button btn_home;
	private TextView tv_title;

	private EditText et_name, et_shenfen, et_card;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pairing by id is new_delete1 with et_name, new_delete2 with et_card and new_delete3
			// with et_shenfen. This follows the binding order in findView, not the order the
			// fields are declared.
			switch (v.getId()) {
			case R.id.top_btn_back:
				finish();
				break;
			case R.id.new_delete1:
				et_name.setText("");
				break;
			case R.id.new_delete2:
				et_card.setText("");
				break;
			case R.id.new_delete3:
				et_shenfen.setText("");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi_new);

		findView();

	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.top_btn_back);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		btn_home = (Button) findViewById(R.id.top_btn_chongzhi);
		et_name = (EditText) findViewById(R.id.edittextname);
		et_card = (EditText) findViewById(R.id.edittextyinhangka);
		et_shenfen = (EditText) findViewById(R.id.edittextshenfenzheng);
		btn_c_name = (Button) findViewById(R.id.new_delete1);
		btn_c_card = (Button) findViewById(R.id.new_delete2);
		btn_c_shenfen = (Button) findViewById(R.id.new_delete3);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("费用缴纳");
		btn_home.setVisibility(View.VISIBLE);

		btn_back.setOnClickListener(click);
		btn_home.setOnClickListener(click);
		btn_c_name.setOnClickListener(click);
		btn_c_card.setOnClickListener(click);
		btn_c_shenfen.setOnClickListener(click);
	}
}
