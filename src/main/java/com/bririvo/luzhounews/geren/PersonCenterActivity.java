/*
 * Shows a user screen whose membership-card area depends on the stored "_ISCARD" flag. With "Y" it
 * fills in phone, card number and points from SharedPreferences and draws a QR code of the phone
 * number; otherwise it shows the no-card panel. Most taps open other screens with request code 0.
 * onActivityResult redraws the card area on result 1, and on results 2 or 3 hands the same code to
 * its own caller and closes. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.bririvo.luzhounews.geren;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.bririvo.activity.BaseActivity;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.jifenhuanli.IntegralRitualActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.util.SquareLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class PersonCenterActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView top_tv_title;
	private Button top_btn_back;
	private SquareLayout lin_person_1,lin_person_2,lin_person_3;
	private SharedPreferences preferences;
    private LinearLayout lin_nocard,lin_vipcard;
    private TextView tv_card,tv_integral,tv_phone;
    private ImageView img_code;
    /**
     * Side length, in pixels, of the square QR matrix and bitmap.
     */
    private int code_length=150;
    private Button btn_vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(getApplicationContext());
		findView();
	}
	
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("更多功能");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		lin_person_1 = (SquareLayout) findViewById(R.id.lin_person_1);
		lin_person_1.setOnClickListener(this);
		lin_person_2 = (SquareLayout) findViewById(R.id.lin_person_2);
		lin_person_2.setOnClickListener(this);
		lin_person_3 = (SquareLayout) findViewById(R.id.lin_person_3);
		lin_person_3.setOnClickListener(this);
		btn_vip = (Button) findViewById(R.id.btn_vip);
		btn_vip.setOnClickListener(this);
		
		lin_nocard =(LinearLayout) findViewById(R.id.lin_nocard);
		
		lin_vipcard =(LinearLayout) findViewById(R.id.lin_vipcard);
		tv_card =(TextView) findViewById(R.id.tv_card);
		tv_integral =(TextView) findViewById(R.id.tv_integral);
		tv_phone =(TextView) findViewById(R.id.tv_phone);
		img_code =(ImageView) findViewById(R.id.img_code);
		
		// A missing flag defaults to "N", so only an exact "Y" shows the card panel.
		if(preferences.getString("_ISCARD", "N").equals("Y")){
			lin_vipcard.setVisibility(View.VISIBLE);
            lin_nocard.setVisibility(View.GONE);
            // The phone number falls back to the placeholder text for display but to "" for the QR
            // code. createQRImage returns early on "", leaving img_code unchanged.
            tv_phone.setText(preferences.getString("_PHONE_NUMBER", "未知"));
            tv_card.setText(preferences.getString("_CARD_NUM", ""));
            tv_integral.setText(preferences.getString("_INTEGRAL_NUM", ""));
            createQRImage(preferences.getString("_PHONE_NUMBER", ""));
            
		}else{
			lin_vipcard.setVisibility(View.GONE);
            lin_nocard.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.btn_vip:
			// Users who are not logged in go to the login screen instead. Both paths use request
			// code 0, so their results reach onActivityResult.
			if(preferences.getBoolean("_LOGON_STATUS", false)){
				startActivityForResult(new Intent(PersonCenterActivity.this, VipCardGetRuleActivity.class), 0);		
			}else{
				startActivityForResult(new Intent(PersonCenterActivity.this,CheckLoginActivity.class), 0);
			}
			break;
		case R.id.lin_person_1:
			startActivityForResult(new Intent(PersonCenterActivity.this, ColumnListActivity.class), 0);
			break;
		case R.id.lin_person_2:
			startActivityForResult(new Intent(PersonCenterActivity.this, PersonCenterDetailActivity.class), 0);
			break;
		case R.id.lin_person_3:
			// Started without a request code, so this screen's result never reaches
			// onActivityResult.
			startActivity(new Intent(PersonCenterActivity.this, IntegralRitualActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a dialog with agree and disagree buttons and a checkbox. Agree closes the dialog only
	 * when the box is ticked and otherwise shows a toast and stays open; disagree or a tap outside
	 * closes it.
	 */
	private void initClause(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.activity_vipclause);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		Button btn_ok = (Button) window.findViewById(R.id.btn_agree);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_disagree);
		final CheckBox cbox_agree =(CheckBox) window.findViewById(R.id.cbox_agree);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cbox_agree.isChecked()){
					Toast.makeText(PersonCenterActivity.this, "恭喜您,领取会员卡成功!", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}else{
					Toast.makeText(PersonCenterActivity.this, "对不起,请先确认会员条款!", Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Encodes the text as a UTF-8 QR matrix of code_length by code_length, then turns each module
	 * into an opaque black or white pixel. Empty or null input returns without touching the image.
	 */
	private void createQRImage(String url) {
		try {

			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bm = writer.encode(url, BarcodeFormat.QR_CODE,
					code_length, code_length, hst);

			int[] pixels = new int[code_length * code_length];
			for (int y = 0; y < code_length; y++) {
				for (int x = 0; x < code_length; x++) {
					if (bm.get(x, y)) {
						// Pixels are stored row-major at y * code_length + x. For example, x 3 and
						// y 2 with a length of 150 gives index 303.
						pixels[y * code_length + x] = 0xff000000;
					} else {
						pixels[y * code_length + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(code_length, code_length,
					Bitmap.Config.ARGB_8888);
			// A stride of code_length matches the row-major layout filled above.
			bitmap.setPixels(pixels, 0, code_length, 0, 0, code_length,
					code_length);
			img_code.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// An encoding failure is only logged, and the previous image stays in place.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 means the card state may have changed, so preferences are reloaded and the card
        // area is rebuilt just as in findView.
        if (requestCode == 0 && resultCode == 1) {
        	preferences = Common.getSharedPreferences(getApplicationContext());
			if(preferences.getString("_ISCARD", "N").equals("Y")){
				lin_vipcard.setVisibility(View.VISIBLE);
	            lin_nocard.setVisibility(View.GONE);
	            tv_phone.setText(preferences.getString("_PHONE_NUMBER", "未知"));
	            tv_card.setText(preferences.getString("_CARD_NUM", ""));
	            tv_integral.setText(preferences.getString("_INTEGRAL_NUM", ""));
	            createQRImage(preferences.getString("_PHONE_NUMBER", ""));
	            
			}else{
				lin_vipcard.setVisibility(View.GONE);
	            lin_nocard.setVisibility(View.VISIBLE);
			}
        }
        
        // Results 2 and 3 are passed up to this screen's caller before it closes.
        if (requestCode == 0 && resultCode == 2) {
        	setResult(2);
        	finish();
        }
        
        if (requestCode == 0 && resultCode == 3) {
        	setResult(3);
        	finish();
        }
    }
}
