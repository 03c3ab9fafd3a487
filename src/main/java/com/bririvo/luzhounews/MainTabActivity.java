/*
 * Hosts the app's four main sections as tabs, with a custom bottom bar of four image-and-label
 * buttons that switch them. onCreate inflates the layout and findView wires the bar, builds one
 * Intent per section, registers the tabs and highlights the first. checkVersion then asks the
 * server for the latest version and offers an update dialog when it is newer. The bar switches
 * tabs by tag, so the tag strings in addTab and onClick must match. Back is intercepted so that
 * only a second press within two seconds finishes the activity, and accepting the dialog hands the
 * download to UpVersionService.
 */
package com.bririvo.luzhounews;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.jinriluzhou.NewsMainActicity;
import com.bririvo.luzhounews.mall.MallMainActivity;
import com.bririvo.luzhounews.wenzheng.GovernmentActivity;
import com.bririvo.luzhounews.youjiangbaoliao.YoujiangbaoliaoActivity;
import com.bririvo.util.PathMap;

import java.io.File;

public class MainTabActivity extends TabActivity implements View.OnClickListener {
	// 布局控件
	private LinearLayout lin_main_today, lin_main_bid, lin_main_politics,
			lin_main_huilive;
	/**
	 * Welcome image, visible only on the first launch and hidden when tapped.
	 */
	private ImageView img_welcome;
	private ImageView img_main_today, img_main_bid, img_main_politics,
			img_main_huilive;
	private TextView tv_main_today, tv_main_bid, tv_main_politics,
			tv_main_huilive;

	// 标签
	private TabHost tabHost;

	// 意图
	private Intent intent_today, intent_youjiang, intent_wenzheng,
			intent_huishenghuo;

	/**
	 * Holds the "_IS_START" flag that decides whether the welcome image is shown.
	 */
	SharedPreferences preferences;


	/**
	 * Set by the first back press and cleared two seconds later by a delayed runnable; both run on
	 * the main looper.
	 */
	private boolean mBackPressedOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);

		findView();

		checkVersion();

	}

	private void findView() {

		lin_main_today = (LinearLayout) findViewById(R.id.lin_main_today);
		img_main_today = (ImageView) findViewById(R.id.img_main_today);
		tv_main_today = (TextView) findViewById(R.id.tv_main_today);

		lin_main_bid = (LinearLayout) findViewById(R.id.lin_main_bid);
		img_main_bid = (ImageView) findViewById(R.id.img_main_bid);
		tv_main_bid = (TextView) findViewById(R.id.tv_main_bid);

		lin_main_politics = (LinearLayout) findViewById(R.id.lin_main_politics);
		img_main_politics = (ImageView) findViewById(R.id.img_main_politics);
		tv_main_politics = (TextView) findViewById(R.id.tv_main_politics);

		lin_main_huilive = (LinearLayout) findViewById(R.id.lin_main_huilive);
		img_main_huilive = (ImageView) findViewById(R.id.img_main_huilive);
		tv_main_huilive = (TextView) findViewById(R.id.tv_main_huilive);

		img_welcome = (ImageView) findViewById(R.id.img_welcome);
		img_welcome.setOnClickListener(this);
		
		lin_main_today.setOnClickListener(this);
		lin_main_bid.setOnClickListener(this);
		lin_main_politics.setOnClickListener(this);
		lin_main_huilive.setOnClickListener(this);

		intent_today = new Intent(this, NewsMainActicity.class).putExtra("push", false);
		intent_youjiang = new Intent(this, YoujiangbaoliaoActivity.class);
		intent_wenzheng = new Intent(this, GovernmentActivity.class);
		intent_huishenghuo = new Intent(this, MallMainActivity.class);

		/*
		 * 欢迎画面-使用sharedpreference
		 */
		preferences = Common.getSharedPreferences(getApplicationContext());
		// The default of true makes a fresh install, with no stored key, count as a first start.
		if (preferences.getBoolean("_IS_START", true)) {
			// 第一次启动
			img_welcome.setVisibility(View.VISIBLE);
			// Writing false straight away means the welcome image shows on one launch only; commit
			// writes synchronously before the method goes on.
			preferences.edit().putBoolean("_IS_START", false).commit();
		} else {
			img_welcome.setVisibility(View.GONE);
		}


		tabHost = getTabHost();
		addTab();
		// The first tab added is current by default, so the bar is highlighted to match it.
		changeBtn(R.id.lin_main_today);
	}

	/**
	 * 添加标签
	 */
	private void addTab() {
		// The first string is the tag that onClick passes to setCurrentTabByTag; the order of the
		// adds fixes which tab opens first.
		tabHost.addTab(tabHost.newTabSpec("今日泸州").setIndicator("今日泸州")
				.setContent(intent_today));
		tabHost.addTab(tabHost.newTabSpec("有奖爆料").setIndicator("有奖爆料")
				.setContent(intent_youjiang));
		tabHost.addTab(tabHost.newTabSpec("问政").setIndicator("问政")
				.setContent(intent_wenzheng));
		tabHost.addTab(tabHost.newTabSpec("惠生活").setIndicator("惠生活")
				.setContent(intent_huishenghuo));
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event, down and up, returns true, so the default back handling never runs
		// here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (mBackPressedOnce) {
					// The message goes to finishHandler, which was made on the main thread, so
					// finish runs there and not on this thread.
					new Thread() {
						@Override
						public void run() {
							finishHandler.sendMessage(finishHandler.obtainMessage());
						}
					}.start();
				} else {
					mBackPressedOnce = true;
					Toast.makeText(getApplicationContext(), "再按一次退出",
							Toast.LENGTH_SHORT).show();
					// Example: a press at 0 s shows the toast, a press at 1.5 s exits, but a press
					// at 2.5 s only shows the toast again.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mBackPressedOnce = false;
						}
					}, 2000);
				}

			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	// 接收后退指令receiver 结束activity
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	/**
	 * 升级
	 */
	private void checkVersion() {
		// Sends client=droid with the request.
		PathMap map = new PathMap();
		map.put("client", "droid");
		HttpKit.create().get(Apps.updateUrl(), map, new HttpPathMapResp() {

			@Override
			public void success(PathMap success) {
				// The reply must hold a "data" object with "lastest" and "updateurl" strings.
				PathMap data = success.getPathMap("data");
				int newversion = getVersionInt(data.getString("lastest"));
				int nowversion = getVersionInt(getVersionName(getApplicationContext()));
				// Compares numeric forms: "2.1.0" gives 2001000 and "2.0.9" gives 2000009, so the
				// dialog is offered.
				if (newversion > nowversion) {
					initUpVersionDialog(data.getString("lastest"),
							getVersionName(getApplicationContext()),
							data.getString("updateurl"));
				}
			}

			@Override
			public void fail(HttpError fail) {

			}
		});
	}

	//获取版本号(内部识别号)
	private static int getVersionInt(String version) {
		// The dot is escaped because split takes a regex; a part that is not a plain integer makes
		// parseInt throw.
		String[] versions = version.split("\\.");
		// 1000 a step keeps parts up to 999 apart; a missing part counts as 0
		return Integer.parseInt(versions[0]) * 1000000
				+ (versions.length > 1 ? Integer.parseInt(versions[1]) : 0) * 1000
				+ (versions.length > 2 ? Integer.parseInt(versions[2]) : 0);
	}

	//获取版本
	private String getVersionName(Context context) {
		// Fallback for when the lookup fails or the name is null, so getVersionInt can still parse
		// it, giving 0.
		String s = "0.0.0";
		// 获取packagemanager的实例
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			String versionName = pi.versionName;
			s = versionName == null ? "0.0.0" : versionName;
		} catch (Exception e) {
		}
		return s;
	}

	private void initUpVersionDialog(final String newversion,
			final String nowversion, final String url) {
		// show comes before the window content is replaced, because an AlertDialog installs its
		// own layout the first time it is shown and would overwrite an earlier setContentView.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_upversion);

		// Full width, with height taken from the content.
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		TextView tv_version_now = (TextView) window
				.findViewById(R.id.tv_version_now);
		TextView tv_version_new = (TextView) window
				.findViewById(R.id.tv_version_new);

		tv_version_now.setText(nowversion);
		tv_version_new.setText(newversion);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Target path on the external storage root, e.g. luzhounews[2.1.0].apk; getName
				// keeps only the last segment of the built name, so the file always lands directly
				// in that directory.
				bundle.putString(
						"appname",
						new File(Environment.getExternalStorageDirectory(),
								new File("luzhounews[" + newversion + "].apk")
										.getName())
								.getAbsolutePath());
				// The service downloads from this address into the path above.
				bundle.putString("url", url);
				startService(new Intent(getApplicationContext(),
						UpVersionService.class).putExtras(bundle));
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The welcome image and each bar button share this listener; the view id decides which
		// action runs.
		switch (v.getId()) {
		case R.id.img_welcome:
			img_welcome.setVisibility(View.GONE);
			break;
		case R.id.lin_main_today:
			tabHost.setCurrentTabByTag("今日泸州");
			changeBtn(R.id.lin_main_today);
			break;
		case R.id.lin_main_bid:
			tabHost.setCurrentTabByTag("有奖爆料");
			changeBtn(R.id.lin_main_bid);
			break;
		case R.id.lin_main_politics:
			tabHost.setCurrentTabByTag("问政");
			changeBtn(R.id.lin_main_politics);
			break;
		case R.id.lin_main_huilive:
			tabHost.setCurrentTabByTag("惠生活");
			changeBtn(R.id.lin_main_huilive);
			break;

		default:
			break;
		}
	}

	/**
	 * 底部菜单效果
	 * 
	 */
	private void changeBtn(int btnR) {
		// Every button is reset to unselected first and then one is highlighted; an unknown id
		// leaves all four unselected.
		img_main_today.setImageResource(R.drawable.tab_buttom_1_unselected);
		img_main_bid.setImageResource(R.drawable.tab_buttom_2_unselected);
		img_main_politics.setImageResource(R.drawable.tab_buttom_3_unselected);
		img_main_huilive.setImageResource(R.drawable.tab_buttom_4_unselected);
		tv_main_today.setTextColor(getResources().getColor(R.color.xiabu));
		tv_main_bid.setTextColor(getResources().getColor(R.color.xiabu));
		tv_main_politics.setTextColor(getResources().getColor(R.color.xiabu));
		tv_main_huilive.setTextColor(getResources().getColor(R.color.xiabu));
		switch (btnR) {
		case R.id.lin_main_today:
			img_main_today.setImageResource(R.drawable.tab_buttom_1_selected);
			tv_main_today.setTextColor(getResources()
					.getColor(R.color.top_line));
			break;
		case R.id.lin_main_bid:
			img_main_bid.setImageResource(R.drawable.tab_buttom_2_selected);
			tv_main_bid
					.setTextColor(getResources().getColor(R.color.top_line));
			break;
		case R.id.lin_main_politics:
			img_main_politics
					.setImageResource(R.drawable.tab_buttom_3_selected);
			tv_main_politics.setTextColor(getResources().getColor(
					R.color.top_line));
			break;
		case R.id.lin_main_huilive:
			img_main_huilive.setImageResource(R.drawable.tab_buttom_4_selected);
			tv_main_huilive.setTextColor(getResources().getColor(
					R.color.top_line));
			break;

		default:
			break;
		}
	}
}
