/*
 * Shows one activity item whose numeric id arrives as the "id" extra. findview wires the views and
 * click handlers, then getinfo fetches the item and fills the image pager, publish time and HTML
 * body. The fields detailTitle, nohtml and image stay empty until that reply lands, and the share
 * button reads them, so tapping share before the reply only gives the no-content toast. Sharing
 * goes through OnekeyShare: showShare when the item has images, showShareimg otherwise. Both hand
 * over the same callback, whose onComplete reports the share to the server with the type and id
 * extras.
 */
package com.bririvo.luzhounews.huishenghuo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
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
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.VWPageView;
import com.bririvo.luzhounews.domain.LoginDialog;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.util.PathMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

/**
 * 活动详情
 *
 * Detail screen for one activity item: loads it by the "id" extra, shows its images, text and
 * HTML body, and lets a logged-in user share it.
 */
public class HuodongxqActivity extends BaseActivity{
	private Button back;
	private ViewPager viewpage;
	private TextView title;
	private TextView time;
	/**
	 * Raw "id" extra. getinfo parses it as an int, while the share links and the shareInfo report
	 * use it as text.
	 */
	private String identity ="";
	private String detailTitle = "";
	private List<PathMap> image = new ArrayList<PathMap>();
	private WebView web_content;
	private Intent intent;
	/**
	 * Plain-text body from the reply; it is both the share text and the test for whether there is
	 * anything to share.
	 */
	private String nohtml = "";
	private String Stitle;
	SharedPreferences preferences;
	/**
	 * The "type" extra, only forwarded in the shareInfo report.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_xiangqing);
		// Paired with stopSDK in onDestroy.
		ShareSDK.initSDK(getApplicationContext());
		findview();		
	}
	public void findview(){
		preferences = Common.getSharedPreferences(getApplicationContext());
		viewpage = (ViewPager) findViewById(R.id.adv_pager);
		title = (TextView) findViewById(R.id.top_tv_title);
		back = (Button) findViewById(R.id.top_btn_back);
		back.setVisibility(View.VISIBLE);
		time = (TextView) findViewById(R.id.time);
		web_content = (WebView) findViewById(R.id.content);
		web_content.getSettings().setJavaScriptEnabled(true);
		web_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		intent = getIntent();
		type = intent.getStringExtra("type");
		identity = intent.getStringExtra("id");
		title.setText(intent.getStringExtra("title"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image.clear();
				finish();
			}
		});
		findViewById(R.id.share_one).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login flag defaults to false, so a missing key shows the login dialog
				// instead of sharing.
				boolean isLogin = preferences.getBoolean("_LOGON_STATUS", false);
				if(!isLogin){
					LoginDialog.myLoginDialog(HuodongxqActivity.this);
				}else{
					if(nohtml.equals("")){
						Toast.makeText(HuodongxqActivity.this, "暂无内容可分享", Toast.LENGTH_SHORT).show();
					}else{
						
						// With images, showShare attaches the cached file of the first one.
						if(image.size()<=0){
							//屏蔽掉默认图
							showShareimg(false, null, detailTitle, nohtml, "");
						}else{
							showShare(false, null, detailTitle, nohtml, Apps.imageUrl() + image.get(0).getString("image_big_Url"));
						}
					}
				}
				
			}
		});
		getinfo();
	}
	/*
	 * 获取详情信息
	 */
	private void getinfo(){
		PathMap map = Common.getArgs(this);
		// Integer.parseInt throws NumberFormatException when the extra is missing or not a decimal
		// number, so callers must pass a numeric id string.
		map.put("identity", Integer.parseInt(identity));
		HttpKit.create().get(this,"/Hotel/CateringApi/infoshow",map,new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {				
				PathMap data = result.getPathMap("show_data").getPathMap("data");
				detailTitle = data.getString("title");
				nohtml = data.getString("nohtml");
				// Replaces the list object with the reply's list, so the share handler sees the
				// server's images from here on.
				image = data.getList("imagelist", PathMap.class);
				if(image.size()>0){
					init(image);
				}else{
					// With no images the pager only gets the default icon as its background, and
					// sharing goes through showShareimg.
					viewpage.setBackgroundResource(R.drawable.lz_icon);
				}
				time.setText("发布时间:"+data.getString("create_date"));
				// With a null base URL, relative links in the HTML have nothing to resolve
				// against.
				web_content.loadDataWithBaseURL(null, data.getString("mydescribe"), "text/html", "utf-8",null);
				
			}
			
			@Override
			public void fail(HttpError fail) {
				Toast.makeText(HuodongxqActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();				
			}
		});
	}

	private void init(List<PathMap> path) {
		VWPageView aPage = new VWPageView(viewpage,
				setImgData(path), this, null,null);
		aPage.initViewPager();
	}

	protected List<View> setImgData(List<PathMap> path) {
		List<View> advPics = new ArrayList<View>();
		try {
			for (int i = 0; i < path.size(); i++) {
				ImageView img = new ImageView(this);
				// The tag holds the full image URL, built even when the path is empty.
				img.setTag(Apps.imageUrl()
						+ path.get(i).getString("image_big_Url"));
				// 图片地址为空时显示默认图
				if (!path.get(i).getString("image_big_Url").equals("")) {
					// When IMAGE_SD_CACHE.get returns false for this URL, the default icon is set
					// in its place.
					if (!ImageUtil.IMAGE_SD_CACHE.get(
							Apps.imageUrl()
									+ path.get(i).getString("image_big_Url"),
							img)) {
						img.setImageResource(R.drawable.lz_icon);
					}
				} else {
					img.setImageResource(R.drawable.lz_icon);
				}
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				advPics.add(img);
			}
			return advPics;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return advPics;
	}
	// 分享
	private void showShare(boolean silent, String platform, String title,
			String content, String image) {

		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(content);
		// The file name is the one the image cache saves the image under: the md5 of its URL plus
		// its suffix.
		String name = String.format("%s.%s", Lang.md5(image),Files.getSuffixName(image));
		// For an image URL ending in ".jpg", the path is the external storage root, then
		// "LuZhouNews", then the URL's md5 followed by ".jpg".
		String filepath = Environment.getExternalStorageDirectory()+File.separator+"LuZhouNews"+File.separator+name;
		File file = new File(filepath);
		// The picture is attached only when that cached file exists; otherwise the share goes out
		// with title, text and links alone.
		if(file.exists() && file.isFile()){
			oks.setImagePath(filepath);
			oks.setImageUrl(image);
		}
		oks.setTitleUrl("http://m.news.example/index.php/Hotel/CateringHtml/read/identity/"+identity+"/");
		oks.setUrl("http://m.news.example/index.php/Hotel/CateringHtml/read/identity/"+identity+"/");
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();
		// The callback is set before show(), which takes it; share results are reported through it.
		oks.setCallback(callback);
		oks.show(HuodongxqActivity.this);
	}
	private void showShareimg(boolean silent, String platform, String title, String content, String image) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(content);
		oks.setTitleUrl("http://m.news.example/index.php/Hotel/CateringHtml/read/identity/"+identity+"/");
		oks.setUrl("http://m.news.example/index.php/Hotel/CateringHtml/read/identity/"+identity+"/");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setCallback(callback);
		oks.show(this);
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}
	
	/**
	 * Shared by both share methods. Errors and cancellations are ignored, and only a completed
	 * share triggers the report.
	 */
	PlatformActionListener callback = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}
		
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// 调用分享回调
			PathMap map = Common.getArgs(HuodongxqActivity.this);
			// With no stored user id, the literal "_USER_ID" is sent; a missing token is sent as
			// an empty string.
			map.put("userid", preferences.getString("_USER_ID", "_USER_ID"));
			map.put("token", preferences.getString("_TOKEN", ""));
			map.put("type",type);
			map.put("infoid", identity);
			HttpKit.create().get(HuodongxqActivity.this, "/Hotel/ClientApi/shareInfo", map, new HttpPathMapResp() {
				
				@Override
				public void success(PathMap success) {
					// The server's "message" field is shown as the toast text.
					Toast.makeText(HuodongxqActivity.this, success.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void fail(HttpError fail) {
					Toast.makeText(HuodongxqActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
		}
	};
}
