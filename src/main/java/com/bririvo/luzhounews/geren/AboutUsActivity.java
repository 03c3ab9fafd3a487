/*
 * Shows an about screen with three tappable rows and a back button. All four views are handled by
 * this activity's own onClick. Each row opens PersonDetailActivity, passing the row's section name
 * as the "title" extra, so one detail screen serves all three rows. The back button calls
 * onBackPressed.
 */
package com.bririvo.luzhounews.geren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.luzhounews.R;

/**
 * Implementing the listener here lets findView pass this to every clickable view and dispatch on
 * the view id in onClick.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_tv_title;
	private Button top_btn_back;
	private LinearLayout lin_about_1;
	private LinearLayout lin_about_2;
	private LinearLayout lin_about_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		findView();

	}

	private void findView() {
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("关于我们");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		
		//业务简介
		lin_about_1 = (LinearLayout) findViewById(R.id.lin_about_1);
		lin_about_1.setOnClickListener(this);
		//联系方式
		lin_about_2 = (LinearLayout) findViewById(R.id.lin_about_2);
		lin_about_2.setOnClickListener(this);
		//公司简介
		lin_about_3 = (LinearLayout) findViewById(R.id.lin_about_3);
		lin_about_3.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The three row cases differ only in the "title" string they put in the intent. A new row
		// needs its view id bound in findView and a case here.
		switch (v.getId()) {
		case R.id.lin_about_1: //业务简介
			startActivity(new Intent(this,PersonDetailActivity.class)
				.putExtra("title", "业务简介"));
			break;
		case R.id.lin_about_2: //联系方式
			startActivity(new Intent(this,PersonDetailActivity.class)
				.putExtra("title", "联系方式"));
			break;
		case R.id.lin_about_3: //公司简介
			startActivity(new Intent(this,PersonDetailActivity.class)
				.putExtra("title", "公司简介"));
			break;
		case R.id.top_btn_back:
			onBackPressed();
			break;
		}

	}

}
