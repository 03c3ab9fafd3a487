/*
 * Shows a splash screen for five seconds, then opens the main screen when the saved login flag is
 * set or the login screen otherwise. The picture and caption come from an advertisement list saved
 * in shared preferences by an earlier launch; onCreate builds the views and reads the screen size,
 * shows the saved entry at the stored rotation index, asks the server for the current list, and
 * schedules the timed exit. A fetched list is saved and its pictures downloaded to an
 * external-storage cache only when the server version is newer or the cache holds no picture, so
 * it appears on a later launch. Each exit, whether by timer, picture tap or advertisement tap,
 * advances the stored index and wraps to zero after the last entry.
 */
package com.bririvo.luzhounews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.trinea.android.common.service.FileNameRule;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.jinriluzhou.AdvertisementDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsDetailActivity;
import com.bririvo.luzhounews.login.LoginActivity;
import com.bririvo.luzhounews.mall.MallDetailActivity;
import com.bririvo.luzhounews.mall.MallDiscountListActivity;
import com.bririvo.luzhounews.mall.MallGoodsDetailActivity;
import com.bririvo.luzhounews.mall.MallGoodsListActivity;
import com.bririvo.luzhounews.mall.MallVoteWebActivty;
import com.bririvo.luzhounews.mall.MallWebActivty;
import com.bririvo.util.PathMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

/**
 * 自定义启动欢迎页
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * Static, so they are shared by every instance; findView fills them before setImageView uses
	 * them as the thumbnail size.
	 */
	private static int width, height;// 设备实际宽、高
	private static final ImageSDCardCache IMAGE_WELCOME_CACHE = new ImageSDCardCache(); // 图片缓存器，缓存到sd卡
	/**
	 * Collects the server entries in loadImage; it is only appended to, never cleared.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private DisplayMetrics dm;
	private TextView tv_title;
	/**
	 * Snapshot of the welcome folder taken in findView, after the .nomedia file is created, so
	 * that file is counted too.
	 */
	private File[] files = null;
	private ImageView img_welcome;
	private LinearLayout lin_welcome_advertisement;
	private SharedPreferences preferences;
	private static class MyFileNameRule implements FileNameRule {
		private static final long serialVersionUID = 1L;

		@Override
		public String getFileName(String imageUrl) {
			// Must produce the same name that setImageView rebuilds by hand, or a cached picture
			// is never found; a URL ending in "a.jpg" becomes the MD5 of the whole URL plus
			// ".jpg".
			return String.format("%s.%s", Lang.md5(imageUrl),
					Files.getSuffixName(imageUrl));
		}
	}

	static { // 设置缓存器文件保存规则，目录等。
		// The callback is empty, so a finished download changes no view; the file on disk is all
		// that is kept.
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
			}
		};
		IMAGE_WELCOME_CACHE.setFileNameRule(new MyFileNameRule()); // 文件保存时的文件名称生成规则
		IMAGE_WELCOME_CACHE
				.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<File>());// 缓存满时，按最后使用时间优先删除
		IMAGE_WELCOME_CACHE.setOnImageSDCallbackListener(imageCallBack); // 图片下载后回调方式
		// Same folder that findView creates and that setImageView and loadImage read and clear.
		IMAGE_WELCOME_CACHE.setCacheFolder(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "LuZhouNewsWelcome");// 图片文件保存路径
	}
	private Handler handler = new Handler(); // 可延迟的定时器
	private Runnable runnable; // 定时线程中具体处理
	private List<Bitmap> list_bitMap=new ArrayList<Bitmap>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run first: setImageView needs the preferences, the views and the screen
		// size it sets, and initIntent must assign runnable before any tap can cancel it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		findView();
		setImageView();
		loadImage();
		initIntent();
	}

	/**
	 * ImageView加载图片
	 */
	private String[] imgEntries;
	/**
	 * Entries are stored as one string, split on ";" into entries and each entry on "," into six
	 * fields in the order addImage writes them: 0 identity, 1 opentype, 2 outurl, 3 title, 4
	 * image, 5 open_newsid.
	 */
	private void setImageView() {
		// An empty value means no list was ever saved, so the built-in picture is shown, the
		// caption bar stays hidden, and imgEntries remains null.
		String savedEntries=preferences.getString("_ADVERTISEMENT_POSITION", "");
		if (!savedEntries.equals("")) {
			imgEntries=savedEntries.split(";");
			// A list replaced by a shorter one (a failed wipe, or the exit step counting the old list) starts over
			if (preferences.getInt("_IMAGE_WELCOME_POSITION", 0) >= imgEntries.length) {
				preferences.edit().putInt("_IMAGE_WELCOME_POSITION", 0).commit();
			}
			// Field 4 is the image path, appended to the image base URL; the same full URL names
			// the cached file below.
			String imgUrl = Apps.imageUrl()
					+ imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[4];
	        tv_title.setText(imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[3]);
	        // The caption bar only appears when a saved entry exists, so only then can the
	        // advertisement be tapped.
	        lin_welcome_advertisement.setVisibility(View.VISIBLE);
	        lin_welcome_advertisement.setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View v) {
                // Cancels the timed exit so it cannot also open the main or login screen after
                // this tap.
                handler.removeCallbacks(runnable);
                // Field 1 picks the destination; each branch passes the field that screen reads,
                // for example field 5 as identity for merchant pages.
                String opentype = imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[1];
                Bundle bundle_temp = new Bundle();
                if (opentype.equals("shopping_sj")) {// 商家信息
                      bundle_temp.putBoolean("push", true);
                      bundle_temp.putString("identity",imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[5]);
                      startActivity(new Intent(WelcomeActivity.this,
                              MallDetailActivity.class).putExtras(bundle_temp));

              } else if (opentype.equals("shopping_cp")) {// 商家产品
                      bundle_temp.putBoolean("push", true);
                      bundle_temp.putInt("type", 1);
                      bundle_temp.putString("identity", imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[5]);
                      startActivity(new Intent(WelcomeActivity.this,
                              MallGoodsDetailActivity.class)
                              .putExtras(bundle_temp));
              } else if (opentype.equals("shopping_zlsj")) {// 商家专栏
                      bundle_temp.putString("merchant_identity", imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[5]);
                      bundle_temp.putBoolean("push", true);
                      startActivity(new Intent(WelcomeActivity.this,
                              MallGoodsListActivity.class).putExtras(bundle_temp));
              } else if (opentype.equals("shopping_tp")) {// 投票
                      bundle_temp.putBoolean("push", true);
                      bundle_temp.putString("title", imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[3]);
                      bundle_temp.putString("identity", imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[5]);
                      startActivity(new Intent(WelcomeActivity.this,
                              MallVoteWebActivty.class)
                              .putExtras(bundle_temp));
              } else if (opentype.equals("shopping_qg")) {// 抢购
                      bundle_temp.putString("title", "在线抢优惠");
                      bundle_temp.putBoolean("push", true);
                      startActivity(new Intent(WelcomeActivity.this,
                              MallDiscountListActivity.class)
                              .putExtras(bundle_temp));
              } else if (opentype.equals("indata")) {// 站内数据
                      // Unlike the merchant branches, in-site data uses field 0, the entry's own
                      // identity.
                      bundle_temp.putString("identity", imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[0]);
                      bundle_temp.putBoolean("push", true);
                      startActivity(new Intent(WelcomeActivity.this,
                              AdvertisementDetailActivity.class).putExtras(bundle_temp));
              } else if (opentype.equals("urldata")) {// 站外数据
                      bundle_temp.putString("title", imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[3]);
                      // Field 2 holds the external address opened in the web screen, with field 3
                      // as its title.
                      bundle_temp.putString("url", imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[2]);
                      startActivity(new Intent(WelcomeActivity.this,
                              MallWebActivty.class).putExtras(bundle_temp));
              } else if (opentype.equals("newsid")) {// newsid
                      // Field 5 is passed here as "id" rather than "identity".
                      bundle_temp.putString("id",imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[5]);
                      bundle_temp.putBoolean("push", true);
                      startActivity(new Intent(WelcomeActivity.this,
                              NewsDetailActivity.class).putExtras(bundle_temp));
              } else {
                      // Any opentype not matched above, including an empty one, opens the
                      // advertisement detail by field 0.
                      bundle_temp.putBoolean("push", true);
                      bundle_temp.putString("identity",imgEntries[preferences.getInt("_IMAGE_WELCOME_POSITION",0)].split(",")[0]);
                      startActivity(new Intent(WelcomeActivity.this,
                              AdvertisementDetailActivity.class).putExtras(bundle_temp));
              }
                //有广告数据时 position ++
                if(null != imgEntries){
                    //存放状态改变  下次打开时  走轮翻流程
                    //如果表示 当前已是最后一张  将pos = 0 
                    if(preferences.getInt("_IMAGE_WELCOME_POSITION",0)==(imgEntries.length-1)){
                        // With three entries the index goes 0, 1, 2, then back to 0.
                        preferences.edit().putInt("_IMAGE_WELCOME_POSITION", 0).commit();
                    }else{
                        preferences.edit().putInt("_IMAGE_WELCOME_POSITION", preferences.getInt("_IMAGE_WELCOME_POSITION",0)+1).commit();
                    }
                }
                // Leaves without opening the main or login screen; only the advertisement's own
                // screen is shown.
                finish();
              }
            });
			// 拼装图片在本地SDCARD中的完整路径
			File file = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "LuZhouNewsWelcome", String.format(
					"%s.%s", Lang.md5(imgUrl),
					Files.getSuffixName(imgUrl)));
			// 判断图片是否已缓存到本地，没有则显示默认图片
			if (file.exists()) {
				// Decodes the file, then scales and crops it to the screen size;
				// OPTIONS_RECYCLE_INPUT frees the full-size decoded bitmap once the thumbnail is
				// made.
				Bitmap bit = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeFile(file.getAbsolutePath()),
						width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// a cached file that does not decode shows the built-in picture
				if (bit != null) {
					img_welcome.setImageBitmap(bit);
				} else {
					img_welcome.setImageResource(R.drawable.welcome);
				}
			} else {
				img_welcome.setImageResource(R.drawable.welcome);
			}
		} else {
			img_welcome.setImageResource(R.drawable.welcome);
		}
		// Tapping the picture skips the wait and does exactly what the timed runnable does.
		img_welcome.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            handler.removeCallbacks(runnable);
            // Null when no list is saved, in which case the rotation index is left unchanged.
            if(null != imgEntries){
                //存放状态改变  下次打开时  走轮翻流程
                //如果表示 当前已是最后一张  将pos = 0 
                if(preferences.getInt("_IMAGE_WELCOME_POSITION",0)==(imgEntries.length-1)){
                    preferences.edit().putInt("_IMAGE_WELCOME_POSITION", 0).commit();
                }else{
                    preferences.edit().putInt("_IMAGE_WELCOME_POSITION", preferences.getInt("_IMAGE_WELCOME_POSITION",0)+1).commit();
                }
            }
            // The login flag decides between the main and login screens; both paths finish the
            // splash so Back does not return to it.
            if(preferences.getBoolean("_LOGON_STATUS", false)){
              startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
              finish();
            }else{
              startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
              finish();
            }
          }
        });
	}

	/**
	 * 加载图片地址
	 */
	private void loadImage() {
		// A failed request does nothing: the saved list and the timed exit carry on unchanged.
		HttpKit.create().get("/Hotel/LuzhouApi/advertlist/type/1", null,
				new HttpPathMapResp() {
					@Override
					public void success(PathMap success) {
						// 获取图片集合
						// 如果SharedPreferences中保存的版本号小于最新版本号，或者本地sd卡中文件数量不大于1，则清除目录中所有文件
						int banben = success.getPathMap("show_data").getInt(
								"banben");
						// The cache is refreshed when the server version is higher than the saved
						// one, or when the folder holds at most one entry, that is, at most the
						// .nomedia file and no picture.
						if (preferences
								.getInt("_IMAGE_WELCOME_VERSION", 0) < banben
								|| files.length <= 1) {
							// deleteFiles skips hidden files, so the .nomedia marker survives the
							// wipe.
							boolean deleted = deleteFiles(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ File.separator + "LuZhouNewsWelcome");
							// 清除成功后，图片位置重新从0开始
							// 并保存最新的版本号
							if (deleted) {
								// Only a full wipe resets the index and list and records the new
								// version; after a failed wipe the old version stays, so the next
								// launch tries again.
								preferences.edit().remove(
										"_IMAGE_WELCOME_POSITION").commit();
								preferences.edit().remove(
										"_ADVERTISEMENT_POSITION").commit();
								preferences.edit().putInt(
										"_IMAGE_WELCOME_VERSION", banben).commit();
							}
							// The new list is stored and downloaded even when the wipe failed.
							list.addAll(success.getPathMap("show_data")
								.getList("data", PathMap.class));
							// 图片赋值
							addImage(list);
						}
					}

					@Override
					public void fail(HttpError fail) {
					}
				});
	}

	/**
	 * 载入图片
	 * 
	 * @param list
	 */
	private void addImage(List<PathMap> list) {
		// Field order here must match the indices setImageView and the click handler read.
		StringBuffer stringBuffer=new StringBuffer();
		for (PathMap pathMap : list) {
		    stringBuffer.append(pathMap.getString("identity")+","+pathMap.getString("opentype")+","+pathMap.getString("outurl")+","+pathMap.getString("title")+","+pathMap.getString("image")+","+pathMap.getString("open_newsid")+";");
		    //缓存当前图片
		    IMAGE_WELCOME_CACHE.get(Apps.imageUrl()+ pathMap.getString("image"), img_welcome);
		}
        // Drops the trailing ";"; an empty server list stores an empty string, which setImageView
        // treats as no list.
        if(stringBuffer.length()!=0){
          stringBuffer.deleteCharAt(stringBuffer.length()-1);
        }
        preferences.edit().putString("_ADVERTISEMENT_POSITION", stringBuffer.toString()).commit();
	}

	/**
	 * 延时跳转下一个页面：登陆状态为true，跳转功能界面；登陆状态为false，跳转登陆界面
	 * 跳转前图片位置position+1；当最后一张显示后，下一次显示第一张图片（position为0）
	 */
	private void initIntent() {
		// After 5000 ms this advances the rotation index and opens the main or login screen;
		// picture and advertisement taps cancel it first.
		runnable=new Runnable() {
          
          @Override
          public void run() {
            if(null != imgEntries){
                //存放状态改变  下次打开时  走轮翻流程
                //如果表示 当前已是最后一张  将pos = 0 
                if(preferences.getInt("_IMAGE_WELCOME_POSITION",0)==(imgEntries.length-1)){
                    preferences.edit().putInt("_IMAGE_WELCOME_POSITION", 0).commit();
                }else{
                    preferences.edit().putInt("_IMAGE_WELCOME_POSITION", preferences.getInt("_IMAGE_WELCOME_POSITION",0)+1).commit();
                }
            }
            if(preferences.getBoolean("_LOGON_STATUS", false)){
              startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
              finish();
            }else{
              startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
              finish();
            }
          }
        };
		// 发送延时消息,然后跳转到新的activity
		handler.postDelayed(runnable, 5000);
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		// 在SD卡中创建目录
		File file_welcome = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "LuZhouNewsWelcome");
		// Creates the cache folder only if it is missing; mkdir creates a single level below
		// external storage.
		if (!file_welcome.exists()) {
			file_welcome.mkdir();
		}
		// A .nomedia file tells the media scanner not to index the cached pictures into the
		// gallery.
		File nomedia_welcome = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "LuZhouNewsWelcome" + File.separator + ".nomedia");
		if (!nomedia_welcome.exists()) {
			try {
				nomedia_welcome.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The same folder and .nomedia marker are prepared for the general news cache.
		File file_news = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "LuZhouNews");
		if (!file_news.exists()) {
			file_news.mkdir();
		}
		File nomedia_news = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "LuZhouNews" + File.separator + ".nomedia");
		if (!nomedia_news.exists()) {
			try {
				nomedia_news.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Listed after the .nomedia file exists, so an otherwise empty cache gives a count of one.
		files = file_welcome.listFiles();
		// 获取当前设备的信息，宽度
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Preferences store read for the login flag, the saved list, the rotation index and the
		// cache version.
		preferences = Common.getSharedPreferences(getApplicationContext());
		img_welcome = (ImageView) findViewById(R.id.img_welcome);
		tv_title=(TextView) findViewById(R.id.tv_title);
		lin_welcome_advertisement=(LinearLayout) findViewById(R.id.lin_welcome_advertisement);
	}

	/**
	 * 获取转化为MD5码后的文件名
	 * 
	 * @param path
	 * @return
	 */
	private String toMd5(String path) {
		// Builds the same MD5-plus-suffix name as MyFileNameRule.
		return String.format("%s.%s", Lang.md5(path),
				Files.getSuffixName(path));
	}

	// 删除文件夹
	// param sPath 文件夹完整绝对路径
	private boolean deleteDirectory(String sPath) {
		boolean flag = false;
		// A separator is appended before the File is built.
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = files[i].delete();
				if (!flag)
					break;
			}
			// 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	// 删除本地文件夹内所有非隐藏文件
	private boolean deleteFiles(String fileUrl) {
		// Unlike deleteDirectory, a missing folder counts as success, and a failed delete does not
		// stop the loop: every remaining file is still tried and false is returned at the end.
		boolean flag = true;
		File dir = new File(fileUrl);
		if (!dir.exists() || !dir.isDirectory()) {
			return flag;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除所有文件
			if (files[i].exists() && !files[i].isHidden()) {
				if (!files[i].delete())
					flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
	    // Recycles every bitmap in list_bitMap that is non-null and not yet recycled, freeing its
	    // pixel memory.
	    super.onDestroy();
	    // A screen left before the five seconds end opens nothing afterwards.
	    handler.removeCallbacks(runnable);
	    for (Bitmap bitMap : list_bitMap) {
            if(null != bitMap){
                if(!bitMap.isRecycled()){
                    bitMap.recycle();
                }
            }
        }
	}

	@Override
  protected void onResume() {
      // Paired with the call in onPause so the push library sees when this screen is in the
      // foreground.
      JPushInterface.onResume(WelcomeActivity.this);
      super.onResume();
  }

  @Override
  protected void onPause() {
    JPushInterface.onPause(WelcomeActivity.this);
      super.onPause();
  }


  
}
