/*
 * Shows one advertisement. onCreate reads the identity and push extras, binds the views, then
 * requests the advertshow endpoint. Its success callback fills the title, date, HTML body, picture
 * and comment rows. That callback also stores shareContent, url and imgpath, which the share
 * button reads later, so sharing before the reply arrives uses empty strings. Favorite, comment
 * and share each check the _LOGON_STATUS preference and open CheckLoginActivity when it is false,
 * and a completed share is reported back to the server.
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

public class AdvertisementDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	private Button btn_back; // 返回按钮

	private TextView top_tv_title;
	private ScrollView scroll_adver;
	// 广告
	private TextView tv_adver_title, tv_adver_time, tv_evalution_num;
	private ResizableImageView img_adver;
	private LinearLayout lin_evalution_list, lin_evalution_item;
	private EditText et_pinglun;
	private Button btn_evalution, btn_shoucang, btn_more, top_btn_share;

	private SharedPreferences preferences;

	private Bundle bundle;

	/**
	 * Advertisement id from the launching extras; it goes into the detail URL path and is sent as
	 * infoid or contentid in the requests below.
	 */
	private String identity;

	/**
	 * Filled once from the detail reply; initCommentList adds one row per entry.
	 */
	private List<PathMap> commentlist = new ArrayList<PathMap>();

	/**
	 * Title text used for sharing; set by the detail reply and empty until then.
	 */
	private String shareContent = "";
	/**
	 * Link attached to the share; stays empty when the reply has no url key.
	 */
	private String url = "";
	/**
	 * Full image URL, set only when the reply's image is non-empty; toMd5 of it names the cached
	 * file the share looks for.
	 */
	private String imgpath = "";

	/**
	 * Read from the push extra, false when absent; decides where back goes.
	 */
	private boolean push = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement_detail);

		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this.getApplicationContext());

		findView();
		// Must follow findView, since the reply callback writes to the views and uses the identity
		// that findView reads.
		getAdvertisementDetail();
	}

	private void findView() {
		preferences = Common.getSharedPreferences(this.getApplicationContext());
		// The activity expects extras; identity and push both come from this bundle.
		bundle = this.getIntent().getExtras();
		identity = bundle.getString("identity");
		push = bundle.getBoolean("push");

		top_tv_title = (TextView) findViewById(R.id.top_tv_title); // 标题

		btn_back = (Button) findViewById(R.id.top_btn_back); // 返回
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		top_btn_share = (Button) findViewById(R.id.top_btn_share); // 分享
		top_btn_share.setOnClickListener(this);

		scroll_adver = (ScrollView) findViewById(R.id.scroll_adver);
		// 全部内容
		webView = (WebView) findViewById(R.id.webview); // 图文
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webView.getSettings().setJavaScriptEnabled(true); // 设置可以运行JS脚本
		webView.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Every link tapped inside the body loads in this same WebView; returning true tells
		// WebView the client has handled the URL.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		tv_adver_title = (TextView) findViewById(R.id.tv_adver_title); // 标题
		tv_adver_time = (TextView) findViewById(R.id.tv_adver_time); // 时间
		img_adver = (ResizableImageView) findViewById(R.id.img_adver); // 图片

		lin_evalution_list = (LinearLayout) findViewById(R.id.lin_evalution_list); // 评论列表
		tv_evalution_num = (TextView) findViewById(R.id.tv_evalution_num);
		lin_evalution_item = (LinearLayout) findViewById(R.id.lin_evalution_item); // 评论条目容器
		btn_evalution = (Button) findViewById(R.id.btn_evalution); // 发表评论按钮
		btn_evalution.setOnClickListener(this);
		btn_shoucang = (Button) findViewById(R.id.btn_shoucang); // 收藏按钮
		btn_shoucang.setOnClickListener(this);
		et_pinglun = (EditText) findViewById(R.id.news_detail_et_pinglun); // 评论内容
		btn_more = (Button) findViewById(R.id.btn_more); // 查看全部评论按钮
		btn_more.setOnClickListener(this);
	}

	/**
	 * Fetches the advertisement by GET with the identity in the path; the fields sit under
	 * show_data.data in the reply.
	 */
	private void getAdvertisementDetail() {
		HttpKit.create().get(this,
				"/Hotel/LuzhouApi/advertshow/identity/" + identity, null,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						// The share button appears only after a successful load.
						top_btn_share.setVisibility(View.VISIBLE);
						PathMap pathMap = result.getPathMap("show_data")
								.getPathMap("data");
						top_tv_title.setText(pathMap.getString("title"));
						tv_adver_title.setText(pathMap.getString("title"));
						tv_adver_time.setText(pathMap
								.getString("create_date"));
						if (!pathMap.getString("image").equals("")) {
							imgpath = Apps.imageUrl()
									+ pathMap.getString("image");
						}
						scroll_adver.setVisibility(View.VISIBLE);
						// The mydescribe field is HTML, rendered with a null base URL.
						webView.loadDataWithBaseURL(null,
								pathMap.getString("mydescribe"), "text/html",
								"utf-8", null); // 内容
						webView.setVisibility(View.VISIBLE);
						shareContent = pathMap.getString("title");
						if (pathMap.get("url") != null) {
							url = pathMap.getString("url");
						}
						// The count label is set only when the reply carries a comment list;
						// otherwise it keeps its layout text.
						if (pathMap.get("commentlist") != null){
							commentlist.addAll(pathMap.getList("commentlist",
									PathMap.class));
							tv_evalution_num.setText("(" + pathMap.getString("commentcount") + ")");
						}
						// With zero comments the whole comment block is hidden.
						if (commentlist.size() != 0) {
							lin_evalution_list.setVisibility(View.VISIBLE);
							initCommentList();
						} else {
							lin_evalution_list.setVisibility(View.GONE);
						}
						img_adver
								.setTag(Apps.imageUrl() + pathMap.getString("image"));
						// The cache lookup runs only for a non-empty image, although the tag above
						// is set in both cases.
						if (!pathMap.getString("image").equals("")){
							ImageUtil.IMAGE_SD_CACHE
								.get(Apps.imageUrl() + pathMap.getString("image"),
										img_adver);
						}
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(AdvertisementDetailActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Inflates one item_commentlist row per stored comment, fills in name, time and text, hides
	 * its rating bar and appends the row to lin_evalution_item.
	 */
	private void initCommentList() {
		for (int i = 0; i < commentlist.size(); i++) {
			View view = View.inflate(this.getApplicationContext(),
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
		case R.id.btn_shoucang: {
			// Favoriting needs a logged-in user; otherwise the login screen opens.
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				shoucangSubmit();
			} else {
				this.startActivity(new Intent(this, CheckLoginActivity.class));
			}
		}
			break;
		case R.id.btn_more: // 查看所有评论
			this.startActivity(new Intent(this, PinglunActivity.class)
					.putExtra("id", bundle.getString("identity")));
			break;
		case R.id.btn_evalution: // 提交评论
		{
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				// An empty comment box does nothing and shows no message.
				if (!et_pinglun.getText().toString().equals("")) {
					pinglunSubmit();
				}
			} else {
				this.startActivity(new Intent(this, CheckLoginActivity.class));
			}
		}
			break;
		case R.id.top_btn_back:
			this.onBackPressed();
			break;
		case R.id.top_btn_share: // 分享
		{
			if (preferences.getBoolean("_LOGON_STATUS", false)) {
				// With an image URL, the share looks for the cached copy under Common.IMAGEURL
				// named by toMd5; if that file is missing or there is no image, an empty path
				// makes showShare use the default icon.
				if (!imgpath.equals("")){
					File imgFile = new File(Common.IMAGEURL + toMd5(imgpath));
					if (imgFile.exists()) {
						showShare(false, null, shareContent,
								imgFile.getAbsolutePath());
					} else {
						showShare(false, null, shareContent, "");
					}
				} else {
					showShare(false, null, shareContent, "");
				}
			} else {
				this.startActivity(new Intent(this, CheckLoginActivity.class));
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the cache file name: the MD5 of the full URL, a dot, then the suffix
	 * Files.getSuffixName takes from the URL.
	 */
	private String toMd5(String url) {
        return String.format("%s.%s", Lang.md5(url), Files.getSuffixName(url));
    }

	// 收藏提交
	private void shoucangSubmit() {
		// Sends userid, type "1", the identity as infoid and the token by GET; missing preferences
		// go as empty strings, and the success toast ignores the reply body.
		PathMap args = new PathMap();
		args.put("userid", preferences.getString("_USER_ID", ""));
		args.put("type", "1");
		args.put("infoid", bundle.getString("identity"));
		args.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/favoriteadd", args,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						Toast.makeText(AdvertisementDetailActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(AdvertisementDetailActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 评论提交
	private void pinglunSubmit() {
		// Unlike the other requests this one starts from Common.getArgs, adds the user, the
		// identity as contentid, the typed text and the token, and is sent by POST.
		PathMap args = Common.getArgs(this);
		args.put("userid", preferences.getString("_USER_ID", ""));
		args.put("contentid", bundle.getString("identity"));
		args.put("content", et_pinglun.getText().toString());
		args.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().post(this, "/Hotel/LuzhouApi/newscommentadd", args,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap pathMap) {
						Toast.makeText(AdvertisementDetailActivity.this,
								pathMap.getString("message"), Toast.LENGTH_SHORT)
								.show();
						// The box is cleared only on success, so the text survives a failed
						// submit.
						et_pinglun.setText("");
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(AdvertisementDetailActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 分享
	private void showShare(boolean silent, String platform, String content,
			String image) {
		// Title and text are both the advertisement title.
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(content);
		oks.setText(content);
		// 将默认图标写到SD卡，供无图片时分享使用
		AssetManager am = this.getAssets();
		try {
			// The bundled lz_icon.png asset is decoded and written to LuZhouNews/lz_icon.png on
			// external storage on every call, so a file path exists for the no-image case.
			InputStream is = am.open("lz_icon.png");
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "LuZhouNews"
					+ File.separator + "lz_icon.png");
			FileOutputStream fOut = null;
			try {
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the file could not be created or opened, fOut stays null and nothing is written;
			// an IOException from the asset is only printed.
			if (fOut != null) {
				// PNG is lossless, so the quality value 100 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
		// An empty image argument falls back to the icon file written above.
		if(!image.equals("")){
			oks.setImagePath(image);
		} else {
			oks.setImagePath(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "LuZhouNews"
					+ File.separator + "lz_icon.png");
		}
		// The url is trimmed; it is empty when the detail reply had none.
		oks.setUrl(url.trim());
		oks.setTitleUrl(url.trim());
		// 是否直接分享
		oks.setSilent(silent);
		// 设置分享菜单主题
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 设置平台分享
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// The callback is set before show(), which takes it with the other values.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform sharePlatform, int action, Throwable throwable) {
			}

			@Override
			public void onComplete(Platform sharePlatform, int action,
					HashMap<String, Object> result) {
				// Only a completed share is reported to the server; errors and cancels are
				// ignored.
				getFenxiang();
			}

			@Override
			public void onCancel(Platform sharePlatform, int action) {
			}
		});
		oks.show(this);
	}

	// 分享提交
	private void getFenxiang() {
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("type", "X");
		map.put("infoid", identity);
		map.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/shareInfo", map,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap result) {
						Toast.makeText(AdvertisementDetailActivity.this,
								"分享成功!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(AdvertisementDetailActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Releases the SDK started in onCreate before the activity is torn down.
		ShareSDK.stopSDK(this.getApplicationContext());
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// When opened with push true, back finishes this screen and starts MainActivity instead of
		// returning to whatever lies below.
		if (push) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}

}
