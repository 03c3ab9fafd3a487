/*
 * Shows one home advertisement that is fetched from the server by the identity in the launching
 * intent. findView reads the intent extras and the stored preferences and binds every view.
 * getAdvertisementDetail then fills the title, date, HTML description, image and comment rows in
 * its success callback. That callback also stores the share text, link and image URL in fields
 * that the share button reads later. Favourite, comment and share actions check the stored logon
 * flag and open the login screen when it is false. A completed share is reported back to the
 * server through getFenxiang.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.ResizableImageView;
import com.bririvo.util.PathMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

public class HomeAdvertisementDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView top_tv_title, tv_adver_title, tv_adver_time;
	private TextView tv_evalution_num;// 评论数量
	private Button btn_back, top_btn_share,btn_more;
	private Button btn_evalution;// 评论按钮
	private Button btn_shoucang;// 收藏按钮
	private ScrollView scroll_adver;
	private WebView webView;
	private ResizableImageView img_adver;// 展示广告详情图片
	private LinearLayout lin_evalution_list, lin_evalution_item; // 展示用户评论容器
	private EditText et_pinglun;// 要发布的评论
	/**
	 * Advertisement key from the intent extras. It builds the detail URL and is sent as infoid
	 * when a share is reported. The favourite, comment and "more" paths read the same key again
	 * from bundle.
	 */
	private String identity;
	/**
	 * Filled only by the detail response, and nothing here clears it. initCommentList adds one row
	 * for each entry.
	 */
	private List<PathMap> commentlist = new ArrayList<PathMap>();
	/**
	 * shareContent, url and imgpath stay empty until the detail response sets them. url also stays
	 * "" when the response has no url key, and the share dialog then gets an empty link.
	 */
	private String shareContent = "";
	private String url = "";
	private String imgpath = "";
	/**
	 * When true, onBackPressed opens MainActivity instead of returning to the previous screen.
	 */
	private boolean push = false;// 是否是指通点开的消息
	private Bundle bundle;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advertisement_detail);
		// Started here and stopped in onDestroy, so the share dialog is only used while this
		// activity exists.
		ShareSDK.initSDK(getApplicationContext());
		findView();

		// Runs after findView because the response callback writes into the bound views and the
		// URL needs identity.
		getAdvertisementDetail();

	}

	private void findView() {

		preferences = Common.getSharedPreferences(getApplicationContext());

		bundle = getIntent().getExtras();
		// The launching intent must carry extras. getBoolean gives false when "push" is absent.
		identity = bundle.getString("identity");
		push = bundle.getBoolean("push");// 是否是指通点开的消息

		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		btn_back = (Button) findViewById(R.id.top_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		top_btn_share = (Button) findViewById(R.id.top_btn_share);
		top_btn_share.setOnClickListener(this);
		
		scroll_adver = (ScrollView) findViewById(R.id.scroll_adver);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT); // 背景透明
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应大小

		// Tapped links in the description load in this same WebView and are not handed to another
		// app. Returning true marks the navigation as handled here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);

				return true;
			}
		});
		tv_adver_title = (TextView) findViewById(R.id.tv_adver_title);
		tv_adver_time = (TextView) findViewById(R.id.tv_adver_time);
		img_adver = (ResizableImageView) findViewById(R.id.img_adver);
		lin_evalution_list = (LinearLayout) findViewById(R.id.lin_evalution_list);
		tv_evalution_num = (TextView) findViewById(R.id.tv_evalution_num);
		lin_evalution_item = (LinearLayout) findViewById(R.id.lin_evalution_item);

		btn_evalution = (Button) findViewById(R.id.btn_evalution);
		btn_evalution.setOnClickListener(this);
		btn_shoucang = (Button) findViewById(R.id.btn_shoucang);
		btn_shoucang.setOnClickListener(this);

		et_pinglun = (EditText) findViewById(R.id.news_detail_et_pinglun);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);

	}

	// 获取广告详情
	private void getAdvertisementDetail() {
		HttpKit.create().get(
				this,
				"/Main/HomeAdvert/show/alt/json/version/1.2/identity/"
						+ identity, null, new HttpPathMapResp() {

					@Override
					public void success(PathMap path) {
						// The share button is shown only once data has arrived, so a share always
						// has this response's title and link.
						top_btn_share.setVisibility(View.VISIBLE);
						PathMap map = path.getPathMap("show_data");
						top_tv_title.setText(map.getString("title"));
						tv_adver_title.setText(map.getString("title"));
						tv_adver_time.setText(map.getString("setup_date"));
						// imgpath is built only from a non-empty imageurl. When it stays empty,
						// the share button falls back to the bundled icon.
						if (!map.getString("imageurl").equals("")) {
							imgpath = Apps.imageUrl()
									+ map.getString("imageurl");
						}

						scroll_adver.setVisibility(View.VISIBLE);
						// The description is HTML content, not a URL, so it is loaded as data with
						// no base URL.
						webView.loadDataWithBaseURL(null,
								map.getString("description"), "text/html",
								"utf-8", null);
						webView.setVisibility(View.VISIBLE);

						shareContent = map.getString("title");
						if (map.get("url") != null) {
							url = map.getString("url");
						}
						// The count label is updated only when the response carries a comment
						// list, so a response without one leaves the layout's text.
						if (map.get("commentlist") != null) {
							commentlist.addAll(map.getList("commentlist",
									PathMap.class));

							tv_evalution_num.setText("("
									+ map.getString("commentcount") + ")");
						}
						// The comment section is hidden when the list is empty, which also covers
						// a response with no commentlist key.
						if (commentlist.size() != 0) {
							lin_evalution_list.setVisibility(View.VISIBLE);
							initCommentList();
						} else {
							lin_evalution_list.setVisibility(View.GONE);
						}

						// The tag holds the full image URL even when imageurl is empty. The cache
						// lookup below runs only for a non-empty path.
						img_adver.setTag(Apps.imageUrl()
								+ map.getString("imageurl"));
						if (!map.getString("imageurl").equals("")) {
							ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
									+ map.getString("imageurl"), img_adver);
						}

					}

					@Override
					public void fail(HttpError fail) {
						Toast.makeText(HomeAdvertisementDetailActivity.this,
								fail.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Inflates one item_commentlist row for each stored comment and appends it to
	 * lin_evalution_item. It shows name, date and text, and hides the rating bar.
	 */
	private void initCommentList() {
		for (int i = 0; i < commentlist.size(); i++) {
			View view = View.inflate(getApplicationContext(),
					R.layout.item_commentlist, null);
			TextView tv_comment_name = (TextView) view
					.findViewById(R.id.tv_comment_name);
			TextView tv_comment_time = (TextView) view
					.findViewById(R.id.tv_comment_time);
			RatingBar rbar_comment_evalution = (RatingBar) view
					.findViewById(R.id.rbar_comment_evalution);
			TextView tv_comment_content = (TextView) view
					.findViewById(R.id.tv_comment_content);

			tv_comment_name.setText(commentlist.get(i).getString("fullname"));
			tv_comment_time.setText(commentlist.get(i).getString("setup_date"));
			rbar_comment_evalution.setVisibility(View.GONE);
			tv_comment_content.setText(commentlist.get(i).getString("comment"));

			lin_evalution_item.addView(view);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 收藏
		case R.id.btn_shoucang:
			// The _LOGON_STATUS flag defaults to false, so a missing preference sends the user to
			// login.
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				shoucangSubmit();
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;

		case R.id.btn_more:
			// Opens the full comment list, passing the advertisement identity under the key "id".
			startActivity(new Intent(this,PinglunActivity.class).putExtra("id", bundle.getString("identity")));
			break;
			
		// 评论
		case R.id.btn_evalution:
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				// Empty input is ignored with no message.
				if (!et_pinglun.getText().toString().equals("")) {
					pinglunSubmit();
				}
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;

		// 左上角返回
		case R.id.top_btn_back:
			onBackPressed();
			break;

		// 右上角分享
		case R.id.top_btn_share:
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				if (!imgpath.equals("")) {
					// The shared image is the cached copy under Common.IMAGEURL named by
					// toMd5(imgpath). If that file is missing, an empty path makes showShare use
					// the bundled icon.
					File imageFile = new File(Common.IMAGEURL + toMd5(imgpath));
					if (imageFile.exists()) {
						showShare(false, null, shareContent,
								imageFile.getAbsolutePath());
					} else {
						showShare(false, null, shareContent, "");
					}
				} else {
					showShare(false, null, shareContent, "");
				}
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		}

	}

	/**
	 * Builds the cache file name as the MD5 of the whole URL, a dot, then the URL's suffix. For a
	 * URL ending in ".jpg", the name is the digest followed by ".jpg".
	 */
	private String toMd5(String path) {
		return String.format("%s.%s", Lang.md5(path),
				Files.getSuffixName(path));
	}

	// 收藏
	private void shoucangSubmit() {
		// The favourite request sends user id, token and the advertisement identity with type "1".
		// Success only shows a fixed toast and changes no view.
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("type", "1");
		map.put("infoid", bundle.getString("identity"));
		map.put("token", preferences.getString("_TOKEN", ""));

		HttpKit.create().get(this, "/Hotel/ClientApi/favoriteadd", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						Toast.makeText(HomeAdvertisementDetailActivity.this,
								"收藏成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError result) {
						Toast.makeText(HomeAdvertisementDetailActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 评论提交
	private void pinglunSubmit() {
		// The comment request starts from Common.getArgs instead of an empty PathMap and is sent
		// as a POST.
		PathMap map = Common.getArgs(this);
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("contentid", bundle.getString("identity"));
		map.put("content", et_pinglun.getText().toString());
		map.put("token", preferences.getString("_TOKEN", ""));

		HttpKit.create().post(this, "/Hotel/LuzhouApi/newscommentadd", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						Toast.makeText(HomeAdvertisementDetailActivity.this,
								result.getString("message"), Toast.LENGTH_SHORT)
								.show();
						// Clearing the input after success means a second tap does not resend the
						// same comment.
						et_pinglun.setText("");
					}

					@Override
					public void fail(HttpError result) {
						Toast.makeText(HomeAdvertisementDetailActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * The callers here always pass silent false and a null platform, so the share menu is shown
	 * rather than sharing directly.
	 */
	private void showShare(boolean silent, String platform, String content,
			String image) {
		final OnekeyShare oks = new OnekeyShare();

		// 分享标题
		oks.setTitle(content);
		// 分享文本
		oks.setText(content);

		// 将默认图标写到SD卡，作为无图时的分享图片
		AssetManager asset = getAssets();

		// The bundled icon is re-copied to external storage on every share, so there is always a
		// local file to share when no image is given. The LuZhouNews directory is not created
		// here, so createNewFile fails if it is absent and the copy is skipped.
		InputStream is;
		try {
			is = asset.open("lz_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();

			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "LuZhouNews"
					+ File.separator + "lz_icon.png");
			FileOutputStream fOut = null;
			try {
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the file could not be opened, fOut is null and nothing is written.
			if (fOut != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// imagePath是图片的本地路径
		if (!image.equals("")) {
			oks.setImagePath(image);
		} else {
			oks.setImagePath(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "LuZhouNews"
					+ File.separator + "lz_icon.png");
		}

		// 分享链接
		oks.setUrl(url.trim());
		// 标题链接
		oks.setTitleUrl(url.trim());

		// 是否直接分享
		oks.setSilent(silent);

		// 经典主题
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 指定平台分享
		if (platform != null) {
			// Only set when a platform name is given, which limits the share to that platform.
			oks.setPlatform(platform);
		}
		// 授权时禁用SSO
		oks.disableSSOWhenAuthorize();

		// The callback is set before show(), which takes it with the other values. It is reached
		// only when a share completes, and it then reports the share to the server.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {

			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// Only completion reports the share. Errors and cancels do nothing.
				getFenxiang();

			}

			@Override
			public void onCancel(Platform arg0, int arg1) {

			}
		});

		// 显示分享菜单
		oks.show(this);
	}

	/**
	 * Reports a completed share using the identity field, which holds the same value the other
	 * requests read from bundle. Type "X" is sent as it stands.
	 */
	private void getFenxiang() {
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("type", "X");
		map.put("infoid", identity);
		map.put("token", preferences.getString("_TOKEN", ""));

		HttpKit.create()
				.get(this, "/Hotel/ClientApi/shareInfo", map, new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						Toast.makeText(HomeAdvertisementDetailActivity.this,
								"分享成功!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError result) {
						Toast.makeText(HomeAdvertisementDetailActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onDestroy() {
		// Stops what onCreate started, before the base class tears down.
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// A screen opened from a pushed message finishes and then opens MainActivity, so Back
		// lands on the main screen instead of leaving the app.
		if (push) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}

	}

}
