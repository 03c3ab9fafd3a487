/*
 * Builds the personal-center screen: a grid of tiles whose clicks all go through one onClick
 * switch to other screens, a share panel, a cache wipe or logout. The tiles for orders, reports,
 * collections and points first read the _LOGON_STATUS flag from the shared preferences, and a
 * logged-out user is sent to CheckLoginActivity instead. Sharing copies a bundled icon into the
 * LuZhouNews folder on external storage and opens the share panel. When a share completes,
 * getFenxiang reports it to the server. The sharing SDK is started in onCreate and stopped in
 * onDestroy, so the share panel is opened only between those two calls.
 */
package com.bririvo.luzhounews.geren;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.chongzhi.ChongzhiMainActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.mall.MallOrderListActivity;
import com.bririvo.luzhounews.util.SquareLayout;
import com.bririvo.util.PathMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PersonCenterDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Clickable tiles; each is looked up in findView and then handled by its view id in onClick.
	 */
	private SquareLayout lin_person_2, lin_person_3, lin_person_4,
			lin_person_5, lin_person_6, lin_person_7, lin_person_8,
			lin_person_9, lin_person_10, lin_person_11;
	private TextView top_tv_title;
	private Button top_btn_back;
	/**
	 * App-wide preferences obtained from Common; they hold the login flag, user id and token that
	 * onClick and getFenxiang read.
	 */
	private SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persondetail);

		// Initialises the sharing SDK before any tile can open the share panel; it is paired with
		// stopSDK in onDestroy.
		ShareSDK.initSDK(getApplicationContext());

		findView();
	}

	private void findView() {
		// preferences must be set here, before any click, because onClick and getFenxiang use it
		// directly.
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("个人中心");
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);

		lin_person_2 = (SquareLayout) findViewById(R.id.lin_person_2);
		lin_person_2.setOnClickListener(this);

		lin_person_3 = (SquareLayout) findViewById(R.id.lin_person_3);
		lin_person_3.setOnClickListener(this);

		lin_person_4 = (SquareLayout) findViewById(R.id.lin_person_4);
		lin_person_4.setOnClickListener(this);

		lin_person_5 = (SquareLayout) findViewById(R.id.lin_person_5);
		lin_person_5.setOnClickListener(this);

		lin_person_6 = (SquareLayout) findViewById(R.id.lin_person_6);
		lin_person_6.setOnClickListener(this);

		lin_person_7 = (SquareLayout) findViewById(R.id.lin_person_7);
		lin_person_7.setOnClickListener(this);

		lin_person_8 = (SquareLayout) findViewById(R.id.lin_person_8);
		lin_person_8.setOnClickListener(this);

		lin_person_9 = (SquareLayout) findViewById(R.id.lin_person_9);
		lin_person_9.setOnClickListener(this);

		lin_person_10 = (SquareLayout) findViewById(R.id.lin_person_10);
		lin_person_10.setOnClickListener(this);

		lin_person_11 = (SquareLayout) findViewById(R.id.lin_person_11);
		lin_person_11.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.lin_person_2:
			// A missing login flag counts as logged out, so a user with no stored state is sent to
			// the login screen.
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(this, MallOrderListActivity.class));
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.lin_person_3:
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(this, WodebaoliaoActivity.class));
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.lin_person_4:
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(this, MyCollectActivity.class));
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.lin_person_5:
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(this, IntegralActivity.class));
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.lin_person_6:
			// Top-up opens without the login check that the tiles above apply.
			startActivity(new Intent(this, ChongzhiMainActivity.class));
			break;
		case R.id.lin_person_7:
			// No fixed platform is passed and silent is false, so the user picks the target in the
			// share panel; the image URL argument is not read by showShare.
			showShare(false, null, "泸州首个综合信息手机客户端‘爱泸州’上线啦!", "");
			break;
		case R.id.lin_person_8:
			// Clears the same LuZhouNews folder that showShare writes its icon into; the icon is
			// copied there again on the next share.
			boolean isDeleteFile = deleteFiles(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "LuZhouNews");
			// deleteFiles returns true when the folder does not exist, so the success toast also
			// appears when there was nothing to clear.
			if (isDeleteFile) {
				Toast.makeText(PersonCenterDetailActivity.this, "清除缓存成功!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PersonCenterDetailActivity.this, "清除缓存失败!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lin_person_9:

			// Wipes every stored key, including the login flag, user id and token; the toast,
			// result code and finish only run when the wipe was committed.
			if (preferences.edit().clear().commit()) {
				Toast.makeText(PersonCenterDetailActivity.this, "注销成功",
						Toast.LENGTH_SHORT).show();
				// Written after the clear so that this key holds an explicit false rather than
				// being absent.
				preferences.edit().putBoolean("_IS_START", false).commit();

				// Result code 2 tells the screen that started this one that the user logged out.
				setResult(2);
				finish();
			}
			break;
		case R.id.lin_person_10:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.lin_person_11:
			Toast.makeText(this, "建设中...", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Only a completed share is reported to the server; errors and cancellations are dropped
	 * without any message.
	 */
	private PlatformActionListener shareCallBack = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// 分享完成后向服务器提交分享记录
			getFenxiang();
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}
	};

	private void showShare(boolean silent, String platform, String content,
			String imgUrl) {
		final OnekeyShare oks = new OnekeyShare();

		oks.setTitle(content);

		oks.setText(content);

		AssetManager assetManager = this.getAssets();
		try {
			// The bundled icon is decoded and written out as a PNG file because the share panel is
			// given a file path, not an asset.
			InputStream is = assetManager.open("lz_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
			File f = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "LuZhouNews"+ File.separator + "lz_icon.png");
			FileOutputStream fOut = null;
			try {
				// If creating the file or stream fails, for example while the LuZhouNews folder does
				// not exist, fOut stays null and the copy is skipped.
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fOut != null) {
				// PNG is lossless, so the quality value of 100 has no effect here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The path is set whether or not the copy above succeeded.
		oks.setImagePath(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "LuZhouNews"+ File.separator + "lz_icon.png");

		oks.setUrl("http://m.news-app.example/download.html");
		oks.setTitleUrl("http://m.news-app.example/download.html");
		// 设置是否直接分享
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// Turns off client single sign-on when the SDK authorises a platform.
		oks.disableSSOWhenAuthorize();
		oks.setCallback(shareCallBack);
		oks.show(this);
	}

	private void getFenxiang() {
		PathMap map = new PathMap();
		// A missing user id or token is sent as an empty string rather than left out.
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/shareInfo/type/U", map,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap path) {
						Toast.makeText(PersonCenterDetailActivity.this,
								"分享成功!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError error) {
						// The error message from the request is shown unchanged.
						Toast.makeText(PersonCenterDetailActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});

	}

	@SuppressWarnings("unused")
	private void initClause() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		// show is called before the window content is replaced because AlertDialog installs its
		// own layout when first shown, which would overwrite a layout set earlier.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();

		window.setContentView(R.layout.activity_vipclause);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Button btn_ok = (Button) window.findViewById(R.id.btn_agree);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_disagree);

		final CheckBox cbox_agree = (CheckBox) window
				.findViewById(R.id.cbox_agree);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbox_agree.isChecked()) {
					Toast.makeText(PersonCenterDetailActivity.this,
							"恭喜您,领取会员卡成功!", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					Toast.makeText(PersonCenterDetailActivity.this,
							"对不起,请先确认会员条款!", Toast.LENGTH_SHORT).show();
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

	/** 删除文件夹里面的文件 */
	private boolean deleteFiles(String fileUrl) {
		// Starts true and turns false only when a delete fails, so a missing or empty folder
		// counts as success.
		boolean rs = true;
		File dir = new File(fileUrl);

		// A path that does not exist, or that is a plain file, is left untouched and reported as
		// success.
		if (!dir.exists() || !dir.isDirectory())
			return rs;
		for (File file : dir.listFiles()) {
			// Hidden entries are kept and do not affect the result; only direct children are
			// visited, and a subfolder that still holds files cannot be removed by File.delete,
			// which makes the result false.
			if (file.exists() && !file.isHidden()) {
				if (!file.delete())
					rs = false;
			}
		}
		return rs;
	}

	@Override
	protected void onDestroy() {
		// Stops the SDK started in onCreate, before the base class tears the activity down.
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}
}
