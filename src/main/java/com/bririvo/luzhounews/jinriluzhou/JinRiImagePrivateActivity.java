/*
 * Shows one news item whose id arrives in the intent extras: it requests the item's detail JSON,
 * fills the title, time and comment count, renders the HTML body in a WebView and inflates one row
 * per returned comment. onCreate must call findView before initWeb, because findView reads the
 * extras into bundle and binds every view that the request callback writes to. Collecting,
 * commenting and sharing each check the `_LOGON_STATUS` flag in shared preferences and open
 * CheckLoginActivity when it is false. Sharing uses the cached thumbnail file if it exists, or
 * else an icon copied from assets to external storage. A completed share is then reported to the
 * server through submitShare.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * One onClick handler serves every button that findView registers, and it dispatches on the view
 * id.
 */
public class JinRiImagePrivateActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_jinri_title, tv_jinri_time, tv_commentcount, tv_evalution_num;
	private Button btn_more, top_btn_back, btn_shoucang, btn_evalution, top_btn_share;
	private LinearLayout lin_evalution_list, lin_evalution_item, lin_scroll;
	private ScrollView scroll_image;
	private WebView web_image;
	private TextView top_tv_title;
	/**
	 * Comments from the detail response are appended here in success, and initCommentList turns
	 * each entry into a row.
	 */
	private List<PathMap> commentlist = new ArrayList<PathMap>();

	private Bundle bundle;
	private SharedPreferences preferences;
	private EditText et_pinglun;
	private String shareContent;
	/**
	 * Stays empty when the response has an empty thumb; the share branch tests for that empty
	 * value before it looks for a cached file.
	 */
	private String imgpath = "";
	
	/**
	 * Assigned only in the detail success callback, and showShare calls trim on it, so sharing
	 * depends on that callback having run first.
	 */
	private String url;
	/**
	 * Read from the `push` extra, where a missing key gives false; it decides what onBackPressed
	 * does.
	 */
	private boolean push = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jinriluzhou_video);
		// Paired with the stopSDK call in onDestroy.
		ShareSDK.initSDK(getApplicationContext());
		findView();
		initWeb();
	}

	private void initWeb() {
		PathMap pathMap = new PathMap();
		// The item id from the extras is sent under the key `content`.
		pathMap.put("content", bundle.getString("id"));
		HttpKit.create().get(this, "/Luzhou/LuzhouApi/newsdata/version/1.2/alt/json", pathMap, new HttpPathMapResp() {

			@Override
			public void success(PathMap data) {
				scroll_image.setVisibility(View.VISIBLE);
				top_btn_share.setVisibility(View.VISIBLE);
				// Only the first element of show_data.data is used; an empty list makes get(0)
				// throw.
				PathMap map = data.getPathMap("show_data").getList("data", PathMap.class).get(0);
				tv_jinri_title.setText(map.getString("title"));
				shareContent = map.getString("title");
				// The server's image base is prefixed only when thumb is non-empty, so imgpath
				// keeps "" otherwise.
				if (!map.getString("thumb").equals("")) {
					imgpath = Apps.imageUrl() + map.getString("thumb");
				}
				top_tv_title.setText(map.getString("title"));
				url = map.getString("url");
				tv_jinri_time.setText(map.getString("time"));
				tv_commentcount.setText("评论" + map.getString("commentcount"));
				// A null base URL is passed, so the HTML string is rendered as a page without a
				// base address.
				web_image.loadDataWithBaseURL(null, map.getString("content"), "text/html", "utf-8", null);
				// The comment-count label is only updated when the commentlist key is present.
				if (map.get("commentlist") != null) {
					commentlist.addAll(map.getList("commentlist", PathMap.class));
					tv_evalution_num.setText("(" + map.getString("commentcount") + ")");
				}
				// The size check covers both a missing commentlist key and an empty list, and it
				// hides the section in either case.
				if (commentlist.size() != 0) {
					lin_evalution_list.setVisibility(View.VISIBLE);
					initCommentList();
				} else {
					lin_evalution_list.setVisibility(View.GONE);
				}
			}

			@Override
			public void fail(HttpError error) {
				// On failure the whole scroll area is hidden and the error message is shown as a
				// toast.
				scroll_image.setVisibility(View.INVISIBLE);
				Toast.makeText(JinRiImagePrivateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Inflates item_commentlist once per entry and appends it to lin_evalution_item without
	 * clearing it first, so rows add to any children already there. The rating bar in each row is
	 * hidden because only name, date and comment text are filled.
	 */
	private void initCommentList() {
		for (int i = 0; i < commentlist.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.item_commentlist, null);
			TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
			TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
			RatingBar rbar_comment_evalution = (RatingBar) view.findViewById(R.id.rbar_comment_evalution);
			TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
			tv_comment_name.setText(commentlist.get(i).getString("fullname"));
			tv_comment_time.setText(commentlist.get(i).getString("setup_date"));
			rbar_comment_evalution.setVisibility(View.GONE);
			tv_comment_content.setText(commentlist.get(i).getString("comment"));
			lin_evalution_item.addView(view);
		}

	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		// Extras are required: bundle is dereferenced right away and again by initWeb and the
		// submit methods.
		bundle = getIntent().getExtras();
		/**  是否是推送过来  */
		push = bundle.getBoolean("push");
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		
		top_btn_share = (Button) findViewById(R.id.top_btn_share);
		top_btn_share.setOnClickListener(this);

		web_image = (WebView) findViewById(R.id.web_video);
		WebSettings webSettings = web_image.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置webview支持javascript脚本
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Overriding the client and returning true after loadUrl keeps tapped links inside this
		// WebView instead of handing them to another app.
		web_image.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		tv_jinri_title = (TextView) findViewById(R.id.tv_jinri_title);
		tv_jinri_time = (TextView) findViewById(R.id.tv_jinri_time);
		tv_commentcount = (TextView) findViewById(R.id.tv_commentcount);
		btn_shoucang = (Button) findViewById(R.id.btn_shoucang);
		btn_shoucang.setOnClickListener(this);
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

		scroll_image = (ScrollView) findViewById(R.id.scroll_image);

		lin_scroll = (LinearLayout) findViewById(R.id.lin_scroll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shoucang:
			// `_LOGON_STATUS` defaults to false, so a missing preference is treated as logged out.
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				collectSubmit();
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.btn_more:
			startActivity(new Intent(this, PinglunActivity.class).putExtra("id", bundle.getString("id")));

			break;
		case R.id.btn_evalution:
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				// Empty input does nothing: there is no request and no message.
				if (!et_pinglun.getText().toString().equals("")) {
					pinglunSubmit();
				} 
				
			} else {
				startActivity(new Intent(this, CheckLoginActivity.class));
			}
			break;
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.top_btn_share:
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				// Image choice: with a thumbnail URL, the cached file named by toMd5 under
				// Common.IMAGEURL is used if it exists; otherwise "" is passed and showShare falls
				// back to the bundled icon.
				if (!imgpath.equals("")) {
					File file = new File(Common.IMAGEURL + toMd5(imgpath));
					if (file.exists()) {
						showShare(false, null, shareContent, file.getAbsolutePath());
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
		default:
			break;
		}
	}
	
	private String toMd5(String url) {
		// Builds the cache file name as the MD5 of the full URL, a dot, and the URL's suffix; for
		// a URL ending in `a.jpg` this gives `<md5 of URL>.jpg`.
		return String.format("%s.%s", Lang.md5(url), Files.getSuffixName(url));
	}

	/**
	 * silent and platform are passed through to OnekeyShare, and a null platform leaves the
	 * platform choice to the share dialog; path is the local image, or "" to use the icon.
	 */
	private void showShare(boolean silent, String platform, String contentText, String path) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(contentText);
		oks.setText(contentText);

		// The asset icon is decoded and rewritten to external storage on every call, so the
		// fallback file exists before setImagePath points to it. IO failures are only printed, and
		// the share still goes ahead.
		AssetManager am = getAssets();
		try {
			InputStream is = am.open("lz_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews"
					+ File.separator + "lz_icon.png");
			FileOutputStream fOut = null;
			try {
				// createNewFile does nothing when the file already exists; the stream opened next
				// overwrites it.
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fOut != null) {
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

		if (!path.equals("")) {
			oks.setImagePath(path);
		} else {
			oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews" + File.separator + "lz_icon.png");
		}
		
		// Both the link and the title link are the item's url with its surrounding whitespace
		// removed.
		oks.setUrl(url.trim());
		oks.setTitleUrl(url.trim());
		oks.setSilent(silent);

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();
		// The callback is attached before show(), which takes it; only onComplete reports back,
		// through submitShare, while errors and cancels are ignored.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
				submitShare();
			}

			@Override
			public void onCancel(Platform platform, int arg1) {
			}
		});
		oks.show(this);

	}

	/**
	 * Tells the server about a share once the share callback reports completion; user id and token
	 * come from preferences and default to "".
	 */
	private void submitShare() {
		PathMap pathMap = new PathMap();
		pathMap.put("userid", preferences.getString("_USER_ID", ""));
		pathMap.put("type", "X");
		pathMap.put("infoid", bundle.getString("id"));
		pathMap.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/shareInfo", pathMap, new HttpPathMapResp() {

			@Override
			public void success(PathMap data) {
				Toast.makeText(JinRiImagePrivateActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(HttpError error) {
				Toast.makeText(JinRiImagePrivateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void pinglunSubmit() {
		// Starts from Common.getArgs rather than an empty map and is sent as POST, while the share
		// and collect requests use GET.
		PathMap pathMap = Common.getArgs(this);
		pathMap.put("userid", preferences.getString("_USER_ID", ""));
		pathMap.put("contentid", bundle.getString("id"));
		pathMap.put("content", et_pinglun.getText().toString());
		pathMap.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().post(this, "/Hotel/LuzhouApi/newscommentadd", pathMap, new HttpPathMapResp() {

			@Override
			public void success(PathMap data) {
				Toast.makeText(JinRiImagePrivateActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
				// The input is cleared only on success, so the text stays in place after a failed
				// post.
				et_pinglun.setText("");
			}

			@Override
			public void fail(HttpError error) {
				Toast.makeText(JinRiImagePrivateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void collectSubmit() {
		// Request fields are the user id, type `2`, the item id and the token, sent to the
		// favorite-add endpoint.
		PathMap pathMap = new PathMap();
		pathMap.put("userid", preferences.getString("_USER_ID", ""));
		pathMap.put("type", "2");
		pathMap.put("infoid", bundle.getString("id"));
		pathMap.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/favoriteadd", pathMap, new HttpPathMapResp() {

			@Override
			public void success(PathMap data) {
				Toast.makeText(JinRiImagePrivateActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(HttpError error) {
				Toast.makeText(JinRiImagePrivateActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are detached and the WebView is destroyed before the share SDK is stopped.
		lin_scroll.removeAllViews();
		web_image.removeAllViews();
		web_image.destroy();
		ShareSDK.stopSDK(getApplicationContext());
	}

	@Override
	protected void onPause() {
		// The WebView is paused before and resumed after the activity's own lifecycle call, so it
		// stops its work while the screen is not in front.
		web_image.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		web_image.onResume();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// When opened from a push, back closes this screen and starts MainActivity instead of the
		// default back behaviour.
		if (push) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}

}
