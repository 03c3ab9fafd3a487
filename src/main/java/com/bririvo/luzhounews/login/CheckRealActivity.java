/*
 * Real-name check by text-message code. The phone field is prefilled from the _PHONE_NUMBER value
 * that login stores. sendCode requests a code and keeps the server's "key" from the response.
 * submit posts the phone number, the code and that key; on success it sets _IS_REAL_NAME to "Y"
 * and finishes. onClick lets submit run only when a code has been typed and a key is held.
 */
package com.bririvo.luzhounews.login;

import android.content.SharedPreferences;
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
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.util.PathMap;

/*
实名制验证
 */
public class CheckRealActivity extends BaseActivity implements View.OnClickListener
{
	
	private TextView top_tv_title;
	private Button top_btn_back;
	
	private EditText edit_phone,edit_code;
	private Button btn_send,btn_submit;
	
	/**
	 * An empty key means no code request has succeeded yet; the submit button checks it.
	 */
	private String key = "";
	
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_checkreal);
		findView();
	}
	
	
	private void findView(){
		preferences = Common.getSharedPreferences( getApplicationContext() );
		
		top_btn_back=(Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener( this );
		
		top_tv_title=(TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText( "实名制验证" );
		
		edit_phone=(EditText) findViewById(R.id.edit_phone);
		edit_code=(EditText) findViewById(R.id.edit_code);
		
		btn_send=(Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener( this );
		
		btn_submit=(Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener( this );
		
		// Uses an empty string when no phone number is stored, so the field may start blank.
		edit_phone.setText( preferences.getString( "_PHONE_NUMBER", "" ) );
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.top_btn_back:
				onBackPressed();
				break;
			case R.id.btn_send:
				sendCode();
				break;
			case R.id.btn_submit:
				// The code field is checked first; only when a code is present is a missing key
				// reported.
				if(!edit_code.getText().toString().equals( "" ))
				{
					if(!key.equals( "" ))
					{
					submit();
					}
					else
					{
						Toast.makeText( this, "请获取验证码后提交!", Toast.LENGTH_SHORT ).show();
					}
				}
				else
				{
					Toast.makeText( this, "请输入正确的验证码!", Toast.LENGTH_SHORT ).show();
				}
				break;
		}
	}
	
	/**
	 * 提交验证信息
	 */
	private void submit(){
		PathMap paths=new PathMap();
		// The phone is read again at submit time, so an edit made after sending the code is what
		// gets submitted.
		paths.put( "username", edit_phone.getText().toString() );
		paths.put( "checkcode", edit_code.getText().toString() );
		paths.put( "key", key );
		HttpKit.create().post( this, "/System/Subscriber/setRealName/alt/json/version/1.2", paths, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap data) {
				Log.v( "验证实名制", data.toString() );
				Toast.makeText( CheckRealActivity.this, "验证成功!", Toast.LENGTH_SHORT ).show();
				// The flag is set locally on any success, without reading the response body.
				preferences.edit().putString( "_IS_REAL_NAME", "Y" ).commit();
				finish();
			}
			
			@Override
			public void fail(HttpError error) {
				Toast.makeText( CheckRealActivity.this, error.getMessage(), Toast.LENGTH_SHORT ).show();
			}
		} );
	}
	
	/**
	 * 发送验证码
	 */
	private void sendCode(){
		PathMap paths=new PathMap();
		paths.put( "actype", "mms" );
		paths.put( "receive", edit_phone.getText().toString() );
		HttpKit.create().post( this, "/System/Subscriber/RealNameSend/alt/json/version/1.2", paths, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap data) {
				
				Log.v( "发送验证码", data.toString() );

				// The old key is cleared first and replaced by the new key read at the end of this
				// callback.
				key="";
				
				Toast.makeText( CheckRealActivity.this, "发送成功!", Toast.LENGTH_SHORT ).show();
				
				btn_send.setText( "重新获取" );
				
				key =data.getPathMap( "show_data" ).getString( "key" );
			}
			
			@Override
			public void fail(HttpError error) {
				// Clearing the key on failure keeps submit blocked until a later send succeeds.
				key="";
				Toast.makeText( CheckRealActivity.this, error.getMessage(), Toast.LENGTH_SHORT ).show();
			}
		} );
	}
}
