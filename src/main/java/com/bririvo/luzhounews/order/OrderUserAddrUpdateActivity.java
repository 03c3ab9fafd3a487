/*
 * Edits, deletes or makes default one saved delivery address. findView fills the fields and picks
 * the title from the intent's extras, where identity names the address for every request. The
 * update button toggles editing and saves through addUserAddr. The delete and default rows each
 * open a confirmation dialog from initDialog whose OK button calls deleteUserAddr or setUserAddr.
 * All three requests carry the stored token.
 */
package com.bririvo.luzhounews.order;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 修改地址
 *
 * Shows a saved address passed in by extras and lets the user edit it, delete it or make it
 * the default. Every successful server call finishes with result code 1.
 */
public class OrderUserAddrUpdateActivity extends BaseActivity implements View.OnClickListener {

	private Button top_btn_back;
	private TextView top_tv_title,top_btn_update,tv_usercity;
	private EditText edit_username,edit_userphone,edit_userpostalcode,edit_useraddr;
	private LinearLayout lin_addr_delete;
	private RelativeLayout lin_order_default;
	/**
	 * Extras from the launching intent; identity, the five address fields and is_defaule are all
	 * read from it.
	 */
	private Bundle bundle;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_updateaddr);
		findView();	
	}
	
	private void findView(){
		bundle = getIntent().getExtras();
		preferences = Common.getSharedPreferences(getApplicationContext());
		
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setOnClickListener(this);
		
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		
		top_btn_update = (TextView) findViewById(R.id.top_btn_update);
		top_btn_update.setVisibility(View.VISIBLE);
		top_btn_update.setOnClickListener(this);
		
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_username.setText(bundle.getString("collect_name"));
		
		edit_userphone = (EditText) findViewById(R.id.edit_userphone);
		edit_userphone.setText(bundle.getString("contact_tel"));
		
		edit_userpostalcode = (EditText) findViewById(R.id.edit_userpostalcode);
		edit_userpostalcode.setText(bundle.getString("postcode"));
		
		tv_usercity = (TextView) findViewById(R.id.tv_usercity);
		tv_usercity.setOnClickListener(this);
		tv_usercity.setText(bundle.getString("location"));
		
		edit_useraddr = (EditText) findViewById(R.id.edit_useraddr);
		edit_useraddr.setText(bundle.getString("address_info"));
		
		lin_addr_delete = (LinearLayout) findViewById(R.id.lin_addr_delete);
		lin_addr_delete.setOnClickListener(this);
		
		lin_order_default = (RelativeLayout) findViewById(R.id.lin_order_default);
		lin_order_default.setOnClickListener(this);
		// Only "Y" counts as already default; then the set-default row is hidden and the title
		// names it the default address.
		if(bundle.getString("is_defaule").equals("Y")){
			top_tv_title.setText("默认收货地址");
			lin_order_default.setVisibility(View.GONE);
		}else{
			top_tv_title.setText("修改收货地址");
			lin_order_default.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.lin_addr_delete:
			initDialog(1);
			break;
		case R.id.lin_order_default:
			initDialog(2);
			break;
		case R.id.top_btn_update:
			// The button's own label holds the mode. While it reads "修改", a tap makes the four
			// edit texts focusable and relabels it "保存"; any other label locks them again and
			// submits.
			if(top_btn_update.getText().toString().equals("修改")){
				top_btn_update.setText("保存");
				edit_username.setFocusable(true);
				edit_username.setFocusableInTouchMode(true);
				edit_userphone.setFocusable(true);
				edit_userphone.setFocusableInTouchMode(true);
				edit_userpostalcode.setFocusable(true);
				edit_userpostalcode.setFocusableInTouchMode(true);
				edit_useraddr.setFocusable(true);
				edit_useraddr.setFocusableInTouchMode(true);
			}else{
				top_btn_update.setText("修改");
				// Fields are locked and the label is reset before validation, so when checkUser
				// fails the user must tap the button again to resume editing.
				edit_username.setFocusable(false);
				edit_username.setFocusableInTouchMode(false);
				edit_userphone.setFocusable(false);
				edit_userphone.setFocusableInTouchMode(false);
				edit_userpostalcode.setFocusable(false);
				edit_userpostalcode.setFocusableInTouchMode(false);
				edit_useraddr.setFocusable(false);
				edit_useraddr.setFocusableInTouchMode(false);
				if(checkUser()){
					addUserAddr();
				}
			}
			break;
		}
		
	}
	
	//token、collect_name、contact_tel、postcode、location、address_info
	private void addUserAddr() {
		// Uses the same endpoint and keys as the new-address form, with the identity from the
		// extras added to name the address being changed.
		PathMap map=new PathMap();
		map.put("identity", bundle.getString("identity"));
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("collect_name", edit_username.getText().toString());
		map.put("contact_tel", edit_userphone.getText().toString());
		map.put("postcode", edit_userpostalcode.getText().toString());
		map.put("location", tv_usercity.getText().toString());
		map.put("address_info", edit_useraddr.getText().toString());
		map.put("version","1.2");
		
		HttpKit.create().get(
				this,
				"/ShoppingMall/Address/launch/alt/json",
				map,new HttpPathMapResp() {
					
					@Override
					public void success(PathMap result) {
						Toast.makeText(OrderUserAddrUpdateActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
						
						// The delete and set-default paths also finish with result code 1, so the
						// caller sees the same code whichever action succeeded.
						setResult(1);
						finish();
					}

					@Override
					public void fail(HttpError result) {
						Toast.makeText(OrderUserAddrUpdateActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
	 * Only identity, token and the fixed version are sent, so any unsaved edits in the fields are
	 * not included.
	 */
	private void setUserAddr(){
		PathMap map = new PathMap();
		map.put("identity", bundle.getString("identity"));
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("version", "1.2");
		
		HttpKit.create().get(this, "/ShoppingMall/Address/setDefaultAddress/alt/json", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				Toast.makeText(OrderUserAddrUpdateActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				
				setResult(1);
				finish();
			}
			
			@Override
			public void fail(HttpError result) {
				Toast.makeText(OrderUserAddrUpdateActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Removes this address by identity; it runs only after the user confirms in the type 1 dialog.
	 */
	private void deleteUserAddr(){
		PathMap map = new PathMap();
		map.put("identity", bundle.getString("identity"));
		map.put("token", preferences.getString("_TOKEN", ""));
		map.put("version", "1.2");
		
		HttpKit.create().get(this, "/ShoppingMall/Address/delete/alt/json", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				Toast.makeText(OrderUserAddrUpdateActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
				
				setResult(1);
				finish();
			}
			
			@Override
			public void fail(HttpError result) {
				Toast.makeText(OrderUserAddrUpdateActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Applies the same checks as the new-address form: fields are tested in screen order, only the
	 * first failure is shown, and the phone must be exactly 11 characters.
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
	

	
	/**
	 * Type 1 asks to delete and type 2 asks to set the default; any other value leaves the
	 * layout's title and makes OK only dismiss.
	 */
	private void initDialog(final int type){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog builds its own content when first
		// shown, which would replace a layout set earlier.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_addr);
		// FILL_PARENT stretches the dialog to the window width, while its height follows its
		// content.
		window.setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		TextView tv_title = (TextView)window.findViewById(R.id.tv_title);
		switch(type){
		case 1:
			tv_title.setText("删除该条地址?");
			break;
		case 2:
			tv_title.setText("设置该条地址为默认收货地址?");
			break;
		}
		
		Button btn_ok = (Button)window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button)window.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so a failed request leaves only its
				// toast, and this screen stays open.
				dialog.dismiss();	
				switch(type){
				case 1:
					deleteUserAddr();
					break;
				case 2:
					setUserAddr();
					break;
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
