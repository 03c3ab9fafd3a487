package com.bririvo.luzhounews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.bririvo.util.PathMap;

import java.io.File;

/**
 * 公共方法: the app's preferences file, the common request arguments and the image cache folder.
 */
public class Common {

	/** 图片缓存目录, the same folder ImageUtil.IMAGE_SD_CACHE saves into (files named md5(url).suffix) */
	public static final String IMAGEURL = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "LuZhouNews" + File.separator;

	private static final String PREFERENCES_NAME = "luzhounews";

	public static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE keeps the file to this app. All callers share this one file, including the
		// "_TOKEN" key the order screens send.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** 公共请求参数; callers add userid/token themselves. */
	public static PathMap getArgs(Context context) {
		// A new map on every call, so one caller's added arguments never reach another's.
		return new PathMap();
	}
}
