/*
 * A form for rating and commenting on a merchant or a product, chosen by the "type" extra, with a
 * live character count and an anonymous option. Submitting needs a logged-in state in preferences
 * and a non-blank comment; otherwise it opens the login screen or shows a prompt. On success it
 * reports result code 1 to the caller and closes.
 */
package com.bririvo.luzhounews.mall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.util.PathMap;

public class MallEvaluationActivity extends BaseActivity implements
		View.OnClickListener {

	private Bundle bundle;
	private Button top_btn_back;
	private TextView top_tv_title;

	private ImageView img_person;
	private RatingBar ratingbar_evaluation;
	private EditText edit_evalution;
	private TextView tv_edit_num;
	private CheckBox cbox_noname;
	private Button btn_submit;

	/**
	 * 1 posts to the merchant comment endpoint; any other value posts to the goods comment
	 * endpoint.
	 */
	private int type;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_evaluation);
		findView();
	}

	private void findView() {
		// Extras must be present; "type", "title" and "identity" are read from them.
		bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText(bundle.getString("title"));

		img_person = (ImageView) findViewById(R.id.img_person);
		img_person.setOnClickListener(this);
		ratingbar_evaluation = (RatingBar) findViewById(R.id.ratingbar_evaluation);
		edit_evalution = (EditText) findViewById(R.id.edit_evalution);
		tv_edit_num = (TextView) findViewById(R.id.tv_edit_num);
		cbox_noname = (CheckBox) findViewById(R.id.cbox_noname);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		edit_evalution.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length of the whole text, not the trimmed length that is
				// checked on submit.
				tv_edit_num.setText(s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Login is checked first, so a logged-out user goes to login even with text entered.
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				// Whitespace-only text counts as empty, and the same trimmed text is what gets
				// sent.
				if (!edit_evalution.getText().toString().trim().equals("")) {
					submitEvalution();
				} else {
					Toast.makeText(MallEvaluationActivity.this, "请填写评论内容!", Toast.LENGTH_SHORT).show();
				}
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}

			break;

		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.img_person:
			startActivity(new Intent(this, PersonCenterActivity.class));
			break;
		}
	}

	private void submitEvalution() {
		PathMap map = new PathMap();
		// "identity" is the merchant or product being rated, as chosen by type.
		map.put("list_identity", bundle.getString("identity"));
		map.put("comment", edit_evalution.getText().toString().trim());
		// The rating bar's float value is sent as the score, for example 3.5.
		map.put("point", ratingbar_evaluation.getRating());
		map.put("token", preferences.getString("_TOKEN", ""));
		// 匿名: the comment is listed without the user's name
		map.put("anonymous", cbox_noname.isChecked() ? "Y" : "N");
		String url;
		if (type == 1) {
			url = "/ShoppingMall/MerchantManage/addComment/alt/json/version/1.2";
		} else {
			url = "/ShoppingMall/GoodsManage/addComment/alt/json/version/1.2";
		}
		HttpKit.create().post(this, url, map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				Toast.makeText(MallEvaluationActivity.this, "评论成功!", Toast.LENGTH_SHORT).show();
				// The caller can check for this code in onActivityResult to know the comment was
				// saved.
				setResult(1);//1代表评论成功
				finish();
			}

			@Override
			public void fail(HttpError fail) {
				// On failure the form stays open with its input kept, so the user can submit
				// again.
				Toast.makeText(MallEvaluationActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

}
