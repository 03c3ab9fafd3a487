/*
 * Shows one news article, fetched by the id in the launching Intent's extras, with its HTML body
 * in a WebView and its comments listed below. onCreate runs findView before getInfo because
 * getInfo reads the bundle and preferences that findView stores, and its callback writes into the
 * views findView looks up. The article response also fills shareContent, imgpath and url, which
 * the share button reads later; a share tapped before the response arrives uses empty strings.
 * Comment, favorite and share actions check the stored login flag and send the saved user id and
 * token with the article id. A completed share is then reported to the server.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.util.PathMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

public class NewsDetailActivity extends BaseActivity implements OnClickListener
{
	
	private Button btn_back;
	private WebView web;
	private TextView tv_title, tv_time, news_detail_tv_commentcount, news_detail_tv_author;
	private EditText et_pinglun;
	private Button btn_evalution, btn_shoucang;
	private Bundle bundle;
	private LinearLayout lin_evalution_list, lin_evalution_item, lin_scroll, lin_author;
	private Button btn_more;
	private TextView tv_evalution_num;
	
	private TextView title;
	private Button top_btn_share;
	
	/**
	 * These start as empty strings rather than null, so the share handler's equals("") checks and
	 * showShare's url.trim() work before the article has loaded.
	 */
	private String shareContent = "", imgpath = "", url = "";
	SharedPreferences preferences;
	/**
	 * Filled from the article response and read by initCommentList; it is only ever appended to,
	 * never cleared.
	 */
	private List<PathMap> commentlist = new ArrayList<PathMap>();
	
	/**
	 * True when the Intent carried push=true; onBackPressed then goes back to the news list
	 * instead of the previous screen.
	 */
	private boolean push = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout);
		
		findView();
		getInfo();
		
	}
	
	private void findView()
	{
		
		preferences = Common.getSharedPreferences(getApplicationContext());
		// The launching Intent must carry extras: the id string used by every request here, and
		// optionally push, which defaults to false when absent.
		bundle = getIntent().getExtras();
		push = bundle.getBoolean("push");
		
		btn_back = (Button) findViewById(R.id.top_btn_back);
		btn_back.setVisibility(Button.VISIBLE);
		// Back and share go through the shared click field, while btn_more below uses the
		// activity's own onClick.
		btn_back.setOnClickListener(click);
		title = (TextView) findViewById(R.id.top_tv_title);
		
		tv_title = (TextView) findViewById(R.id.news_detail_tv_title);
		tv_time = (TextView) findViewById(R.id.news_detail_tv_time);
		news_detail_tv_commentcount = (TextView) findViewById(R.id.news_detail_tv_commentcount);
		news_detail_tv_author = (TextView) findViewById(R.id.news_detail_tv_author);
		
		top_btn_share = (Button) findViewById(R.id.top_btn_share);
		top_btn_share.setVisibility(Button.VISIBLE);
		top_btn_share.setOnClickListener(click);
		
		et_pinglun = (EditText) findViewById(R.id.news_detail_et_pinglun);
		btn_evalution = (Button) findViewById(R.id.btn_evalution);
		btn_evalution.setOnClickListener(click);
		btn_shoucang = (Button) findViewById(R.id.btn_shoucang);
		btn_shoucang.setOnClickListener(click);
		web = (WebView) findViewById(R.id.news_detail_web_content);
		//响应js，自适应尺寸  
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.setWebViewClient(new WebViewClient()
		{
			
			// Opens followed links inside this WebView instead of handing them to another app;
			// returning true marks the load as handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});
		
		lin_evalution_list = (LinearLayout) findViewById(R.id.lin_evalution_list);
		tv_evalution_num = (TextView) findViewById(R.id.tv_evalution_num);
		lin_evalution_item = (LinearLayout) findViewById(R.id.lin_evalution_item);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		
		lin_scroll = (LinearLayout) findViewById(R.id.lin_scroll);
		
		lin_author = (LinearLayout) findViewById(R.id.lin_author);
	}
	
	private void getInfo()
	{
		PathMap map = new PathMap();
		// The article id is sent under the key content; the token is an empty string when none is
		// saved.
		map.put("content", bundle.getString("id"));
		map.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Luzhou/LuzhouApi/newsdata/version/1.2/alt/json", map, new HttpPathMapResp()
		{
			@Override
			public void success(PathMap path)
			{
				List<PathMap> data = path.getPathMap("show_data").getList("data", PathMap.class);
				
				// Only the first item of show_data.data is used; an empty list (a removed article)
				// leaves the page empty.
				if(data.isEmpty())
				{
					return;
				}
				PathMap map = data.get(0);
				
				tv_title.setText(map.getString("title"));
				shareContent = map.getString("title");
				title.setText(map.getString("title"));
				// An empty newsman hides the author row with INVISIBLE, so the row keeps its space
				// in the layout.
				if(!map.getString("newsman").equals(""))
				{
					news_detail_tv_author.setText(map.getString("newsman"));
					lin_author.setVisibility(View.VISIBLE);
				}
				else
				{
					lin_author.setVisibility(View.INVISIBLE);
				}
				news_detail_tv_commentcount.setText("评论" + map.getString("commentcount"));
				tv_time.setText(map.getString("fbtime"));
				
				// imgpath stays empty when there is no thumb, so sharing falls back to the app
				// icon; otherwise it is the full image URL that toMd5 later hashes.
				if(!map.getString("thumb").equals(""))
					imgpath = Apps.imageUrl() + map.getString("thumb");
				// With a null base URL the HTML loads as about:blank, so relative links and images
				// in the content do not resolve against any server.
				web.loadDataWithBaseURL(null, map.getString("content").toString(), "text/html", "UTF-8", null);
				
				url = map.getString("url");
				
				// 添加评论
				if(map.get("commentlist") != null)
				{
					commentlist.addAll(map.getList("commentlist", PathMap.class));
					tv_evalution_num.setText("(" + map.getString("commentcount") + ")");
				}
				if(!(commentlist.size() == 0))
				{
					lin_evalution_list.setVisibility(View.VISIBLE);
					initCommentList();
				}
				else
				{
					lin_evalution_list.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void fail(HttpError fail)
			{
				Toast.makeText(NewsDetailActivity.this, fail.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}
	
	private void initCommentList()
	{
		// Each comment inflates a fresh row and appends it to lin_evalution_item; existing rows
		// are not removed first.
		for(int i = 0; i < commentlist.size(); i++)
		{
			
			View view = View.inflate(getApplicationContext(), R.layout.item_commentlist, null);
			TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
			TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
			RatingBar rbar_comment_evalution = (RatingBar) view.findViewById(R.id.rbar_comment_evalution);
			TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
			
			tv_comment_name.setText(commentlist.get(i).getString("fullname"));
			tv_comment_time.setText(commentlist.get(i).getString("setup_date"));
			// News comments show no rating, so the rating bar in the shared row layout is hidden.
			rbar_comment_evalution.setVisibility(View.GONE);
			tv_comment_content.setText(commentlist.get(i).getString("comment"));
			
			lin_evalution_item.addView(view);
		}
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getStrTime(String time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// time is in Unix seconds; for example "1400000000" becomes 1400000000000 ms and
		// formats as a yyyy-MM-dd date in the device's time zone. Text that is not a number throws
		// NumberFormatException.
		return sdf.format(new Date(Long.valueOf(time) * 1000L));
	}
	
	private OnClickListener click = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_evalution:
				{
					// The login flag is read at tap time, so a login finished in
					// CheckLoginActivity takes effect on the next tap.
					boolean is_login = preferences.getBoolean("_LOGON_STATUS", false);
					if(is_login)
					{
						// Empty input does nothing, but whitespace-only text is still submitted.
						if(!et_pinglun.getText().toString().equals(""))
							pinglunSubmit();
					}
					else
					{
						
						startActivity(new Intent(NewsDetailActivity.this, CheckLoginActivity.class));
					}
					break;
				}
				case R.id.top_btn_back:
					onBackPressed();
					break;
				case R.id.btn_shoucang:
				{
					boolean is_login = preferences.getBoolean("_LOGON_STATUS", false);
					if(is_login)
					{
						shoucangSubmit();
					}
					else
					{
						
						startActivity(new Intent(NewsDetailActivity.this, CheckLoginActivity.class));
					}
					break;
				}
				// Unlike comment and favorite, share shows a toast before sending the user to
				// login.
				case R.id.top_btn_share:
					boolean is_login = preferences.getBoolean("_LOGON_STATUS", false);
					if(is_login)
					{
						if(!imgpath.equals(""))
						{
							// The cached thumbnail is looked up as Common.IMAGEURL plus
							// toMd5(imgpath). If it exists, its absolute path is shared; otherwise
							// an empty path makes showShare use the app icon.
							File file = new File(Common.IMAGEURL + toMd5(imgpath));
							if(file.exists())
							{
								showShare(false, null, shareContent, url, file.getAbsolutePath());
							}
							else
							{
								showShare(false, null, shareContent, url, "");
							}
						}
						else
						{
							showShare(false, null, shareContent, url, "");
						}
						
					}
					else
					{
						
						Toast.makeText(NewsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(NewsDetailActivity.this, CheckLoginActivity.class));
					}
					break;
				default:
					break;
			}
		}
	};
	
	private void pinglunSubmit()
	{
		// Unlike the other requests, this one starts from Common.getArgs and is sent as a POST.
		PathMap map = Common.getArgs(this);
		map.put("userid", preferences.getString("_USER_ID", "")); // 用户ID
		map.put("contentid", bundle.getString("id")); // 文章ID
		map.put("content", et_pinglun.getText().toString()); //评论内容
		map.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().post(this, "/Hotel/LuzhouApi/newscommentadd", map, new HttpPathMapResp()
		{
			@Override
			public void success(PathMap path)
			{
				Toast.makeText(NewsDetailActivity.this, path.getString("message"), Toast.LENGTH_SHORT).show();
				// The input is cleared only on success, so text from a failed submit stays for a
				// retry.
				et_pinglun.setText("");
			}
			
			@Override
			public void fail(HttpError error)
			{
				Toast.makeText(NewsDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void showShare(boolean silent, String platform, String content, String url, String imagePath)
	{
		// On every call, the bundled lz_icon.png asset is re-encoded to LuZhouNews/lz_icon.png on
		// external storage, which is the fallback image path used below.
		AssetManager assetManager = getAssets();
		InputStream is;
		try
		{
			is = assetManager.open("lz_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "LuZhouNews" + File.separator + "lz_icon.png");
			
			FileOutputStream fOut = null;
			try
			{
				// If the file cannot be created, for example because the LuZhouNews directory is
				// missing, the exception is printed and fOut stays null.
				f.createNewFile();
				fOut = new FileOutputStream(f);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// 文件无法创建时跳过写入
			if(fOut != null)
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				try
				{
					fOut.flush();
					fOut.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(content);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url.trim());
		// text是分享文本
		oks.setText(content);
		// imagePath是图片的本地路径
		if(!imagePath.equals(""))
		{
			oks.setImagePath(imagePath);
			oks.setFilePath(imagePath);

		}
		else
		{
			oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "LuZhouNews" + File.separator + "lz_icon.png");
			oks.setFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LuZhouNews"
				+ File.separator + "lz_icon.png");
		}
		oks.setUrl(url);
		
		// 是否直接分享 
		oks.setSilent(silent);
		
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		
		// With a null platform the share dialog lets the user choose the target.
		if(platform != null)
		{
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		
		//禁用sso方式分享
		oks.disableSSOWhenAuthorize();
		// shareListener reacts only to completion; errors and cancellations are ignored.
		oks.setCallback(shareListener);
		
		// 执行图文分享
		oks.show(this);
		
	}
	
	/**
	 * Completing a share reports it to the server through getFenxiang.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener()
	{
		
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2)
		{
			
		}
		
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
		{
			getFenxiang();
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1)
		{
			
		}
	};
	
	/**
	 * Reports a completed share of this article to the server with the saved user id and token.
	 */
	private void getFenxiang()
	{
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_USER_ID", ""));
		// The type code is sent exactly as written and passed through unchanged.
		map.put("type", "X");
		map.put("infoid", bundle.getString("id"));
		map.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/shareInfo", map, new HttpPathMapResp()
		{
			@Override
			public void success(PathMap path)
			{
				Toast.makeText(NewsDetailActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void fail(HttpError error)
			{
				Toast.makeText(NewsDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Adds the article to the user's favorites on the server; the type is the literal code 2.
	 */
	private void shoucangSubmit()
	{
		PathMap map = new PathMap();
		map.put("userid", preferences.getString("_USER_ID", ""));
		map.put("type", "2");
		map.put("infoid", bundle.getString("id"));
		map.put("token", preferences.getString("_TOKEN", ""));
		HttpKit.create().get(this, "/Hotel/ClientApi/favoriteadd", map, new HttpPathMapResp()
		{
			@Override
			public void success(PathMap path)
			{
				Toast.makeText(NewsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void fail(HttpError error)
			{
				Toast.makeText(NewsDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Names a cached image by the MD5 of its full URL plus the URL's suffix; for example, a URL
	 * ending in photo.jpg gives <md5hex>.jpg.
	 */
	private String toMd5(String path)
	{
		return String.format("%s.%s", Lang.md5(path), Files.getSuffixName(path));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Views are detached and the WebView destroyed to release its resources; the WebView must
		// not be used after this.
		lin_scroll.removeAllViews();
		web.removeAllViews();
		web.destroy();
	}
	
	@Override
	public void onClick(View v)
	{
		// Only btn_more is registered with this listener; it opens PinglunActivity for the full
		// comment list of the same article id.
		switch(v.getId())
		{
			case R.id.btn_more:
			{
				startActivity(new Intent(NewsDetailActivity.this, PinglunActivity.class).putExtra("id",
					bundle.getString("id")));
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The top back button also arrives here through click. When opened with push=true, the
		// activity finishes and starts NewsMainActicity with push=true, so back leads to the news
		// list.
		if(push)
		{
			finish();
			startActivity(new Intent(NewsDetailActivity.this, NewsMainActicity.class).putExtra("push", true));
		}
		else
		{
			super.onBackPressed();
		}
	}
	
}
