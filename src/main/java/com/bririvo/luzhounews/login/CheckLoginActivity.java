/*
 * Member-privilege login screen. It shows a privilege description fetched as HTML in a WebView and
 * logs in with an account, a password and the device's ANDROID_ID. A successful login writes the
 * profile fields and a column-layout string to shared preferences. It may then register for push,
 * sets result 1 and finishes. The guest button opens MainActivity without writing any login data.
 * All button taps go through onClick.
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

/**
 * 会员特权认证
 *
 */
public class CheckLoginActivity extends BaseActivity implements View.OnClickListener{

	private Button top_btn_back;	//返回按钮
	private EditText account;	//账号
	private EditText pwd;	//密码
	private Button delete;
	private Button delete2;
	private Button login;	//登录
	private Button youke;	//游客登录
	private TextView title;	//标题
	private WebView login_web_tq;	//会员特权
	private TextView tv_forget;	//忘记密码
	
	
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_lu_zhou_news_login);
		
		preferences = Common.getSharedPreferences( getApplicationContext() );	
		
		account = (EditText) findViewById( R.id.edittextaccount );	//账号框
		pwd = (EditText) findViewById( R.id.edittextshenfenzheng );	//密码框
		title = (TextView) findViewById( R.id.top_tv_title );	//标题
		title.setText( "会员特权" );
		login_web_tq = (WebView) findViewById( R.id.login_web_tq );
		login_web_tq.getSettings().setJavaScriptEnabled( true ); //支持javascript
		login_web_tq.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Returning true after loading the URL in the same view keeps tapped links inside this
		// WebView.
		login_web_tq.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		delete = (Button) findViewById( R.id.delete );	//账号删除键
		delete2 = (Button) findViewById( R.id.delete2 );	//密码删除键
		login = (Button) findViewById( R.id.login );	//登录
		youke = (Button) findViewById( R.id.youke );	//游客登录
		
		tv_forget = (TextView) findViewById( R.id.tv_forget );
		tv_forget.setOnClickListener( this );
		
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility( View.VISIBLE );
		top_btn_back.setOnClickListener(this);
		delete.setOnClickListener( this );
		delete2.setOnClickListener( this );
		login.setOnClickListener( this );
		youke.setOnClickListener( this );
		// Runs last, after login_web_tq is configured, because the success callback writes the
		// HTML into it.
		getTq();
	}
	
	/**
	 * 获取会员特权
	 */
	private void getTq(){
		// The privilege entry's identity, 101, is fixed in the path, and no parameters are sent.
		HttpKit.create().get( "/Hotel/GiftInfoApi/showinfo/identity/101", null, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap data) {
				
				PathMap show_data = data.getPathMap( "show_data" );
				PathMap datas = show_data.getPathMap( "data" );
				// The "mydescribe" HTML string becomes the page content, with no base URL.
				login_web_tq.loadDataWithBaseURL(null, datas.getString("mydescribe"),
						"text/html", "utf-8", null);
			}
			
			@Override
			public void fail(HttpError error) {
				Toast.makeText( CheckLoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT ).show();
			}
		} );
	}

	/**
	 * 登陆方法
	 */
	private void getLogin(){
		// The base arguments from Common.getArgs are extended with the credentials and the device
		// id.
		PathMap param = Common.getArgs( this );
		param.put( "uname", account.getText().toString() );
		param.put( "upass", pwd.getText().toString() );
		// ANDROID_ID is sent as machinecode to identify this device to the server.
		param.put( "machinecode", Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID ) );
		HttpKit.create().post( this, "/Index/Authentication/appRegLogin", param, new HttpPathMapResp(){

			@Override
			public void success(PathMap data) {
				
				PathMap show_data = data.getPathMap( "show_data" );
				// The phone number is stored from the account field, not from the response. Each
				// put is committed separately.
				preferences.edit().putString( "_PHONE_NUMBER", account.getText().toString() ).commit();	//存手机号
				preferences.edit().putString( "_USER_NAME",
						show_data.getString( "username" ) ).commit();
				
				preferences.edit().putBoolean( "_ISVIP",
						show_data.getBoolean( "isvip" ) ).commit();
				
				preferences.edit().putString( "_USER_ID",
						show_data.getString( "userid" ) ).commit();
				preferences.edit().putString( "_CARD_NUM",
						show_data.getString( "cardnum" ) ).commit();
				preferences.edit().putString( "_ISCARD",
						show_data.getString( "iscard" ) ).commit();
				preferences.edit().putString( "_INTEGRAL_NUM",
						show_data.getString( "integral_all" ) ).commit();

				preferences.edit().putBoolean( "_LOGON_STATUS", true ).commit();	//判断登录状态
				preferences.edit().putString( "_TOKEN",
						show_data.getString( "token" ) ).commit();
				
				preferences.edit().putString( "_IS_REAL_NAME",
						show_data.getString( "is_real_name" ) ).commit();	//是否已实名制验证
				
				// Builds _CUSTOMIZATION with one entry per column: identity, type, title and url,
				// joined by commas and ending in '#'. Example: columns (1,a,News, no url) and
				// (2,b,Video,u) give "1,a,News,00#2,b,Video,u#". The trailing '#' is then removed.
				List<PathMap> _list = new ArrayList<PathMap>();	//设置栏目数据
				_list.addAll( show_data.getList( "newsclass", PathMap.class ) );
				StringBuffer buffer = new StringBuffer();
				for ( int i = 0; i < _list.size(); i++ )
				{
					buffer.append( _list.get( i ).getString( "identity" ) + "," );
					buffer.append( _list.get( i ).getString( "type" ) + "," );
					buffer.append( _list.get( i ).getString( "title" ) + "," );

					// A missing or empty url is written as "00", so every entry always has four
					// fields.
					if(_list.get( i ).get( "url" ) != null && !_list.get( i ).getString( "url" ).equals( "" )){
						buffer.append( _list.get( i ).getString( "url" ) + "#" );
					}else{
						buffer.append( "00#" );
					}
				}
				
				// The buffer is non-empty only when at least one column came back. With no
				// columns, the old layout is removed rather than kept.
				if ( buffer.length() != 0 )
				{
					buffer.deleteCharAt( buffer.length() - 1 );

					preferences.edit().remove( "_CUSTOMIZATION" ).commit();
					preferences.edit().putString( "_CUSTOMIZATION",
							buffer.toString() ).commit();
				}
				else
				{
					preferences.edit().remove( "_CUSTOMIZATION" ).commit();
				}

				Toast.makeText( CheckLoginActivity.this, "登录成功!", Toast.LENGTH_SHORT ).show();

				// Push registration runs only when both the phone number and the push id are
				// non-empty in preferences.
				if (!preferences.getString("_PHONE_NUMBER", "").equals("") && !preferences.getString("_USER_PUSH_ID", "").equals(""))
				{
					toRegister();
				}
				// Result 1 tells the calling activity that login succeeded; the fail path sets no
				// result.
				setResult( 1 );
				finish();
			}

			@Override
			public void fail(HttpError error) {
				Toast.makeText( CheckLoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT ).show();
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch ( v.getId() ){
			case R.id.top_btn_back:	//返回
				onBackPressed();
				break;
			case R.id.delete:	//删除
				account.setText("");
				break;
			case R.id.delete2:
				pwd.setText("");
				break;
			case R.id.tv_forget:	//忘记密码
				startActivity(new Intent(this, ForgetActivity.class));
				break;
			case R.id.login:	//登录
				// The text is not trimmed, so a value made only of spaces passes these checks.
				if(account.getText().toString().equals( "" ))
					Toast.makeText( this, "账号不能为空", Toast.LENGTH_SHORT ).show();
				else if(pwd.getText().toString().equals( "" ))
					Toast.makeText( this, "密码不能为空", Toast.LENGTH_SHORT ).show();
				else
					getLogin();
				break;
			case R.id.youke:	//游客登录
				// Guest entry skips every preference write, so no logon status is recorded.
				startActivity( new Intent(getApplicationContext(),MainActivity.class) );
				finish();
				break;
		}
	}
	
	/**
	 *推送注册 
	 */
	private void toRegister()
	{
		// Sends the stored phone number as userid together with the push id. Both outcomes are
		// only logged, so a failure here does not affect login.
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_PHONE_NUMBER", ""));
		map.put("pushid", preferences.getString("_USER_PUSH_ID", ""));
		map.put("sjname", "luzhou");
		// Uses a full URL instead of a server path like the other requests.
		HttpKit.create().get( "http://push.example/index.php/Push/Pushrolls/LoginPush",
				map, new HttpPathMapResp()
				{
					@Override
					public void success( PathMap data )
					{
						Log.v("success", data.toString());
					}

					@Override
					public void fail( HttpError error )
					{
						Log.v("fail", error.toString());
					}
				} );
	}

}
