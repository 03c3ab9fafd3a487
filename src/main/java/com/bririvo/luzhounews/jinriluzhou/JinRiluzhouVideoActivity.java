/*
 * Shows one news video: on creation it reads the video id and a push flag from the launching
 * intent, fetches the video record, and fills the title, time, an embedded web page and the
 * comment list from the response. The remaining fields (imgpath, url, shareContent) are filled in
 * by that fetch and later read by the share action. Comment, favourite and share buttons check a
 * logon flag in shared preferences first, then send the user id and token to the server. The
 * WebView and the sharing library are started in onCreate and released in onDestroy.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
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

public class JinRiluzhouVideoActivity extends BaseActivity implements
		View.OnClickListener {
	private Button top_btn_back, btn_evalution, btn_shoucang, btn_more,
			top_btn_share;
	private TextView top_tv_title, tv_jinri_title, tv_jinri_time,
			tv_evalution_num;
	private WebView web_video;
	private LinearLayout lin_evalution_list, lin_evalution_item, lin_scroll;
	private EditText et_pinglun;
	private SharedPreferences preferences;
	private Bundle bundle;
	private ScrollView scroll_image;
	public DisplayMetrics dm;
	private String videoid = "", shareContent, imgpath, url;
	private List<PathMap> commentlist = new ArrayList<PathMap>();
	private boolean push = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// imgpath must be non-null before any click, because the share handler calls equals on it
		// even if the fetch never succeeded.
		imgpath = "";
		setContentView(R.layout.activity_jinriluzhou_video);
		ShareSDK.initSDK(getApplicationContext());
		// findView must run before getData, since it sets videoid from the intent extras that the
		// request sends.
		findView();
		getData();

	}

	private void getData() {
		PathMap p = new PathMap();
		p.put("videoid", videoid);
		// Fetches the video record for videoid and, on success, fills the screen and the fields
		// that sharing and the web view later read.
		HttpKit.create().get(this, "/Luzhou/LuzhouApi/videolist/alt/json/version/1.2", p, new HttpPathMapResp() {
					
			@Override
			public void success(PathMap path) {
				// The scroll view and share button only become visible here, so the share action
				// can only run after url and shareContent are set.
				scroll_image.setVisibility(View.VISIBLE);
				top_btn_share.setVisibility(View.VISIBLE);
				PathMap showData = path.getPathMap("show_data");
				List<PathMap> videoall = showData.getList("data", PathMap.class);
				// Only the first entry of show_data.data is used; the response must hold at least
				// one entry or get(0) throws.
				PathMap video = videoall.get(0);
				tv_jinri_title.setText(video.getString("VideoTitle"));
				tv_jinri_time.setText(video.getString("fbtime"));
				shareContent = video.getString("VideoTitle");
				// An empty VideoImage leaves imgpath as "", which makes sharing fall back to the
				// bundled icon.
				if (!video.getString("VideoImage").equals("")) {
					imgpath = video.getString("VideoImage");
				}
				top_tv_title.setText(video.getString("VideoTitle"));
				// The version suffix is appended to whatever url the server sends, so a value of
				// a/b loads a/b/version/1.2.
				url = video.getString("url") + "/version/1.2";
				web_video.loadUrl(url);
				if (video.get("commentlist") != null) {
					// Comments are appended to the list, which starts empty because getData runs
					// once per activity.
					commentlist.addAll(video.getList("commentlist", PathMap.class));
					tv_evalution_num.setText("(" + video.getString("commentcount")
							+ ")");
				}
				if (commentlist.size() != 0) {
					lin_evalution_list.setVisibility(View.VISIBLE);
					initCommentList();
				} else {
					lin_evalution_list.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void fail(HttpError error) {
				scroll_image.setVisibility(View.INVISIBLE);
				Toast.makeText(JinRiluzhouVideoActivity.this, error.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Inflates one item_commentlist row per comment, in list order, and appends it to
	 * lin_evalution_item without clearing rows already there.
	 */
	private void initCommentList() {
		for (int i = 0; i < commentlist.size(); i++) {
			View view_item = View.inflate(getApplicationContext(),
					R.layout.item_commentlist, null);
			TextView tv_comment_name = (TextView) view_item
					.findViewById(R.id.tv_comment_name);
			TextView tv_comment_time = (TextView) view_item
					.findViewById(R.id.tv_comment_time);
			RatingBar rbar_comment_evalution = (RatingBar) view_item
					.findViewById(R.id.rbar_comment_evalution);
			TextView tv_comment_content = (TextView) view_item
					.findViewById(R.id.tv_comment_content);
			tv_comment_name.setText(commentlist.get(i).getString("fullname"));
			tv_comment_time
					.setText(commentlist.get(i).getString("setup_date"));
			// The rating bar in the shared row layout is hidden because these comments carry no
			// rating.
			rbar_comment_evalution.setVisibility(View.GONE);
			tv_comment_content.setText(commentlist.get(i).getString("comment"));
			lin_evalution_item.addView(view_item);
		}
	}

	private void findView() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// getExtras is used without a null check, so the activity expects to be started with
		// extras; a missing push key reads as false.
		bundle = getIntent().getExtras();
		push = bundle.getBoolean("push");
		preferences = Common.getSharedPreferences(getApplicationContext());
		top_tv_title = (TextView) findViewById(R.id.top_tv_title);
		top_btn_back = (Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
		top_btn_share = (Button) findViewById(R.id.top_btn_share);
		top_btn_share.setOnClickListener(this);
		videoid = bundle.getString("id");
		web_video = (WebView) findViewById(R.id.web_video);
		web_video.getSettings().setJavaScriptEnabled(true);
		web_video.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link in this same WebView and returning true keeps navigation
				// inside the screen instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		web_video.setWebChromeClient(m_chromeClient);
		lin_evalution_list = (LinearLayout) findViewById(R.id.lin_evalution_list);
		tv_evalution_num = (TextView) findViewById(R.id.tv_evalution_num);
		lin_evalution_item = (LinearLayout) findViewById(R.id.lin_evalution_item);
		tv_jinri_title = (TextView) findViewById(R.id.tv_jinri_title);
		tv_jinri_time = (TextView) findViewById(R.id.tv_jinri_time);
		et_pinglun = (EditText) findViewById(R.id.news_detail_et_pinglun);
		btn_evalution = (Button) findViewById(R.id.btn_evalution);
		btn_evalution.setOnClickListener(this);
		btn_shoucang = (Button) findViewById(R.id.btn_shoucang);
		btn_shoucang.setOnClickListener(this);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		scroll_image = (ScrollView) findViewById(R.id.scroll_image);
		lin_scroll = (LinearLayout) findViewById(R.id.lin_scroll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			startActivity(new Intent(JinRiluzhouVideoActivity.this,
					PinglunActivity.class).putExtra("id", videoid));
			break;
		case R.id.btn_evalution:
			if (!preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(JinRiluzhouVideoActivity.this,
						CheckLoginActivity.class));
			} else {
				// Empty input is silently ignored; only non-empty text is posted.
				if (!et_pinglun.getText().toString().equals(""))
					pinglunSubmit();
			}
			break;
		case R.id.btn_shoucang:
			if (!preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(JinRiluzhouVideoActivity.this,
						CheckLoginActivity.class));
			} else {
				collectSubmit();
			}
			break;
		case R.id.top_btn_back:
			onBackPressed();
			break;
		case R.id.top_btn_share:
			if (!preferences.getBoolean("_LOGON_STATUS", false)) {
				startActivity(new Intent(JinRiluzhouVideoActivity.this,
						CheckLoginActivity.class));
			} else {
				if (!imgpath.equals("")) {
					// The local image is looked up by the name toMd5 gives imgpath; if that file
					// is absent, an empty path selects the fallback icon.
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
			}
			break;
		}
	}
	/**
	 * Builds a file name from the MD5 hex digest of the whole path plus the path's suffix, so a
	 * path ending in photo.jpg becomes the digest followed by .jpg.
	 */
	private String toMd5(String path) {
		return String.format("%s.%s", Lang.md5(path),
				Files.getSuffixName(path));
	}

	@SuppressWarnings("deprecation")
	private void showShare(boolean silent, String platform, String content,
			String image) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(content);
		oks.setText(content);
		AssetManager am = this.getAssets();
		try {
			// The bundled icon is copied out of the assets on every share so a file path exists to
			// hand to setImagePath when no cached video image is found.
			InputStream is = am.open("lz_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "LuZhouNews"
					+ File.separator + "lz_icon.png");
			FileOutputStream fOut = null;
			try {
				// If the file cannot be created or opened, fOut stays null and the copy is
				// skipped; the share still goes ahead with the path, whether or not the file is
				// there.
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
		if (!image.equals("")) {
			oks.setImagePath(image);// 确保SDcard下面存在此张图片
		} else {
			oks.setImagePath(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "LuZhouNews"
					+ File.separator + "lz_icon.png");
		}
		// url is set only by a successful fetch, which is also what makes the share button
		// visible.
		oks.setUrl(url.trim());
		oks.setTitleUrl(url.trim());
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();
		// The callback is attached before show, which takes it; a successful share reports back to
		// the server through submitShare.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				submitShare();
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		oks.show(this);
	}

	/**
	 * Reports a completed share for this video with the stored user id and token; missing
	 * preference values are sent as empty strings.
	 */
	private void submitShare() {
		PathMap p = new PathMap();
		p.put("userid", preferences.getString("_USER_ID", ""));
		p.put("type", "X");
		p.put("infoid", videoid);
		p.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/shareInfo", p,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap path) {
						Toast.makeText(JinRiluzhouVideoActivity.this,
								"分享成功!", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(JinRiluzhouVideoActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Field initializers run before onCreate, so this client already exists when findView attaches
	 * it; it takes no action when the page asks to show a custom view.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	};

	private void pinglunSubmit() {
		// Starts from the argument map Common.getArgs returns and adds the user, video, comment
		// text and token before posting.
		PathMap p = Common.getArgs(this);
		p.put("userid", preferences.getString("_USER_ID", ""));
		p.put("contentid", videoid);
		p.put("content", et_pinglun.getText().toString());
		p.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().post(this, "/Hotel/LuzhouApi/newscommentadd", p,
				new HttpPathMapResp() {

					@Override
					public void success(PathMap path) {
						Toast.makeText(JinRiluzhouVideoActivity.this,
								path.getString("message"), Toast.LENGTH_SHORT)
								.show();
						// The input is cleared only on success, so text from a failed post stays
						// for another try.
						et_pinglun.setText("");
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(JinRiluzhouVideoActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Adds this video to the user's favourites with a GET carrying the same user id and token
	 * fields as submitShare.
	 */
	private void collectSubmit() {
		PathMap p = new PathMap();
		p.put("userid", preferences.getString("_USER_ID", ""));
		p.put("type", "2");
		p.put("infoid", videoid);
		p.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/favoriteadd", p,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap path) {
						Toast.makeText(JinRiluzhouVideoActivity.this,
								"收藏成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(HttpError error) {
						Toast.makeText(JinRiluzhouVideoActivity.this,
								error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are removed and the WebView destroyed and cleared here; stopSDK balances the
		// initSDK call in onCreate.
		lin_scroll.removeAllViews();
		web_video.removeAllViews();
		web_video.destroy();
		web_video = null;
		ShareSDK.stopSDK(getApplicationContext());
	}

	@Override
	protected void onPause() {
		// Pausing the WebView with the activity and resuming it in onResume stops its work while
		// the screen is hidden.
		web_video.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		web_video.onResume();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// When opened from a push, finishing and starting MainActivity makes back lead to the main
		// screen rather than out of the app.
		if (push) {
			this.finish();
			startActivity(new Intent(this, MainActivity.class));
		} else {
			super.onBackPressed();
		}
	}
}
