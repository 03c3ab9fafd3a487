/*
 * Lets the user pick one of up to four payment methods and returns the choice to the caller.
 * findView reads four Y/N flags and the previously checked label from the launching intent's
 * extras and binds the views. initType then lists the enabled labels, shows that many option views
 * and highlights the matching one. Option taps go through changeBtn, which keeps checked and
 * checked_num current, and submit returns checked with result code 2.
 */
package com.bririvo.luzhounews.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.luzhounews.R;

import java.util.ArrayList;
import java.util.List;

public class OrderPayTypeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * findView replaces these defaults with the extras before initType reads them; only the exact
	 * string "Y" enables an option.
	 */
	private String online = "N", receive = "N", experience = "N", goshop = "N",checked="";
	private Bundle bundle;
	private TextView top_tv_title,tv_paytype_1,tv_paytype_2,tv_paytype_3,tv_paytype_4;
	private Button top_btn_back,btn_order_submit;
	private int checked_num=0,num=0;
	/**
	 * list holds the enabled labels and list_tv the views showing them; the same index in both is
	 * the same option.
	 */
	private List<String> list = new ArrayList<String>();
	private List<TextView> list_tv = new ArrayList<TextView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_paytype);
		
		findView();
		initType();
	}

	
	
	private void initType(){
		
		// Labels are appended in the order of the online, receive, experience and goshop flags,
		// and num counts them; checked_num takes the index of the label equal to checked. For
		// example, receive and goshop set to Y with checked "到店支付" gives list [货到付款, 到店支付], num 2
		// and checked_num 1.
		if(online.equals("Y")){
			list.add("在线支付");
			if(checked.equals("在线支付"))
				checked_num = num;
			num++;
		}
		if(receive.equals("Y")){
			list.add("货到付款");
			if(checked.equals("货到付款"))
				checked_num = num;
			num++;
		}
		if(experience.equals("Y")){
			list.add("体验付费");
			if(checked.equals("体验付费"))
				checked_num = num;
			num++;
		}
		if(goshop.equals("Y")){
			list.add("到店支付");
			if(checked.equals("到店支付"))
				checked_num = num;
			num++;
		}
		
		// Label i goes to the i-th option view, so the first num views become visible in order.
		for(int i=0;i<num;i++){
			switch(i){
			case 0:
				tv_paytype_1.setVisibility(View.VISIBLE);
				tv_paytype_1.setText(list.get(0));
				list_tv.add(tv_paytype_1);
				break;
			case 1:
				tv_paytype_2.setVisibility(View.VISIBLE);
				tv_paytype_2.setText(list.get(1));
				list_tv.add(tv_paytype_2);
				break;
			case 2:
				tv_paytype_3.setVisibility(View.VISIBLE);
				tv_paytype_3.setText(list.get(2));
				list_tv.add(tv_paytype_3);
				break;
			case 3:
				tv_paytype_4.setVisibility(View.VISIBLE);
				tv_paytype_4.setText(list.get(3));
				list_tv.add(tv_paytype_4);
				break;
			}
		}
		
		// If checked matched no label, checked_num is still 0, so the first option is highlighted
		// and checked is overwritten with its label.
		changeBtn(checked_num);
	}
	
	private void findView(){
		bundle = getIntent().getExtras();
		online = bundle.getString("online");
		receive = bundle.getString("receive");
		experience = bundle.getString("experience");
		goshop = bundle.getString("goshop");
		checked = bundle.getString("checked");
		
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("支付方式");
		
		tv_paytype_1 = (TextView) findViewById(R.id.tv_paytype_1);
		tv_paytype_1.setOnClickListener(this);
		
		tv_paytype_2 = (TextView) findViewById(R.id.tv_paytype_2);
		tv_paytype_2.setOnClickListener(this);
		
		tv_paytype_3 = (TextView) findViewById(R.id.tv_paytype_3);
		tv_paytype_3.setOnClickListener(this);
		
		tv_paytype_4 = (TextView) findViewById(R.id.tv_paytype_4);
		tv_paytype_4.setOnClickListener(this);
		
		btn_order_submit = (Button) findViewById(R.id.btn_order_submit);
		btn_order_submit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.btn_order_submit:
			Bundle bundle = new Bundle();
			bundle.putString("checked", checked);
			// The incoming intent goes back with its own extras plus checked, so the caller gets
			// its flags again along with the chosen label.
			setResult(2, getIntent().putExtras(bundle));
			OrderPayTypeActivity.this.finish();
			break;
		case R.id.tv_paytype_1:
			changeBtn(0);
			break;
		case R.id.tv_paytype_2:
			changeBtn(1);
			break;
		case R.id.tv_paytype_3:
			changeBtn(2);
			break;
		case R.id.tv_paytype_4:
			changeBtn(3);
			break;
		}
	}
	
	private void changeBtn(int i){
		Log.v("ddd", i+"");
		tv_paytype_1.setBackgroundResource(R.drawable.shape_blue_dark);
		tv_paytype_2.setBackgroundResource(R.drawable.shape_blue_dark);
		tv_paytype_3.setBackgroundResource(R.drawable.shape_blue_dark);
		tv_paytype_4.setBackgroundResource(R.drawable.shape_blue_dark);
		list_tv.get(i).setBackgroundResource(R.drawable.shape_blue_orange);
		checked = list.get(i);
		checked_num = i;
	}
}
