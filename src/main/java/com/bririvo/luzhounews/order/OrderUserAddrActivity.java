/*
 * Collects a new delivery address and submits it. Tapping the city field opens OrderCityActivity,
 * and its result fills the city text. Tapping save runs checkUser, and addUserAddr sends the form
 * with the stored token only when every field passes. A server failure shows its error message and
 * leaves the form open for another try.
 */
package com.bririvo.luzhounews.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

/**
 * 添加地址
 *
 * Form for a new delivery address; finishes with result code 1 after the server accepts it.
 */
public class OrderUserAddrActivity extends BaseActivity implements View.OnClickListener {

	private Button top_btn_back;
	private TextView top_tv_title,top_btn_keep,tv_usercity;
	private EditText edit_username,edit_userphone,edit_userpostalcode,edit_useraddr;
	/**
	 * Supplies the login token stored under "_TOKEN" for the request.
	 */
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_newaddr);
		findView();	
	}
	
	private void findView(){
		preferences = Common.getSharedPreferences(getApplicationContext());
		
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("新建收货地址");
		
		top_btn_keep = (TextView) findViewById(R.id.top_btn_keep);
		top_btn_keep.setVisibility(View.VISIBLE);
		top_btn_keep.setOnClickListener(this);
		
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_userphone = (EditText) findViewById(R.id.edit_userphone);
		edit_userpostalcode = (EditText) findViewById(R.id.edit_userpostalcode);
		
		tv_usercity = (TextView) findViewById(R.id.tv_usercity);
		tv_usercity.setOnClickListener(this);
		
		edit_useraddr = (EditText) findViewById(R.id.edit_useraddr);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.tv_usercity:
			// Request code 0 is the one onActivityResult matches to fill the city text.
			startActivityForResult(new Intent(this,OrderCityActivity.class), 0);
			break;
		case R.id.top_btn_keep:
			if(checkUser()){
				addUserAddr();
			}
			break;
		}
		
	}
	
	/**
	 * Sends each form field under the key the address endpoint expects, plus the token read from
	 * preferences (empty when none is stored) and a fixed version of 1.2.
	 */
	private void addUserAddr() {
		//token、collect_name、contact_tel、postcode、location、address_info
		PathMap map=new PathMap();
		
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("collect_name", edit_username.getText().toString());
		map.put("contact_tel", edit_userphone.getText().toString());
		map.put("postcode", edit_userpostalcode.getText().toString());
		map.put("location", tv_usercity.getText().toString());
		map.put("address_info", edit_useraddr.getText().toString());
		map.put("version", "1.2");
		
		HttpKit.create().get(
				this,
				"/ShoppingMall/Address/launch/alt/json",
				map,new HttpPathMapResp() {
					
					@Override
					public void success(PathMap result) {
						Toast.makeText(OrderUserAddrActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
						
						setResult(1);
						finish();
					}

					@Override
					public void fail(HttpError result) {
						Toast.makeText(OrderUserAddrActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Checks the fields in screen order and stops at the first failure, showing one toast for it;
	 * an empty name, for example, hides any phone error until the name is filled. The phone only
	 * has to be exactly 11 characters long, and no field is trimmed, so a field of spaces passes.
	 */
	private boolean checkUser(){
		boolean flag = false;
		if(edit_username.getText().toString().equals("")){
			Toast.makeText(this, "请填写收货人姓名!", Toast.LENGTH_SHORT).show();
		}else if(edit_userphone.getText().toString().length()!=11){
			Toast.makeText(this, "请填写收货人手机!", Toast.LENGTH_SHORT).show();
		}else if(edit_userpostalcode.getText().toString().equals("")){
			Toast.makeText(this, "请填写收货邮编!", Toast.LENGTH_SHORT).show();
		}else if(tv_usercity.getText().toString().equals("")){
			Toast.makeText(this, "请选择收货城市!", Toast.LENGTH_SHORT).show();
		}else if(edit_useraddr.getText().toString().equals("")){
			Toast.makeText(this, "请选择收货详细地址!", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled; any other code, including a cancelled picker, leaves the
		// city text unchanged.
		if (resultCode == 2) {
			Bundle bundle_back = data.getExtras();
			switch (requestCode) {
			case 0:
				// Province, city and district are joined with no separator, so "A", "B" and "C"
				// become "ABC".
				tv_usercity.setText(bundle_back.getString("province")+bundle_back.getString("city")+bundle_back.getString("district"));
				break;
			}
		}
	}
	
}
