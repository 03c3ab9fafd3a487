/*
 * Reads the app's settings from manifest meta-data into the static appMetas and exposes them
 * through static getters. Each getter calls init, which creates a throwaway Apps whose config
 * re-reads the manifest and replaces appMetas, then returns one value from it. If reading fails,
 * appMetas becomes an empty Metas and a log line lists the keys to declare.
 */
package com.bririvo.kits;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bririvo.AppConfig;

public class Apps {
	public static Metas appMetas;

	private Apps() {
	}

	public static Apps init() {
		Apps app = new Apps();
		app.config();
		return app;
	}

	public static String imageUrl() {
		init();
		return appMetas.getImageUrl();
	}

	public static String imageUrl(String url) {
		// A null or empty url gives an empty string rather than the bare base URL; "a.jpg" gives
		// imageUrl() followed by "a.jpg".
		if (url != null && !url.equals("")) {
			return imageUrl() + url;
		}
		return "";
	}

	public static String apiUrl() {
		init();
		return appMetas.getApiUrl();
	}

	public static String appKey() {
		init();
		return appMetas.getAppKey();
	}

	public static String sucStatus() {
		init();
		return appMetas.getSuccStatusCode();
	}

	public static boolean isDebug() {
		init();
		return appMetas.isDebugModel();
	}

	public static String updateUrl() {
		init();
		return appMetas.getUpdateUrl();
	}

	/**
	 * Rebuilds appMetas from the application's manifest meta-data on every call; the field always
	 * holds a whole Metas, so a reader on another thread never sees it empty.
	 */
	public void config() {
		try {
			ApplicationInfo appInfo = AppConfig
					.getStaticContext()
					.getPackageManager()
					.getApplicationInfo(
							AppConfig.getStaticContext().getPackageName(),
							PackageManager.GET_META_DATA);
			Metas m = new Metas();
			m.setApiUrl(appInfo.metaData.getString("apiUrl"));
			m.setAppKey(appInfo.metaData.getString("appKey"));
			m.setImageUrl(appInfo.metaData.getString("imageUrl"));
			// A missing debugModel key reads as false, while a missing string key comes back as
			// null.
			m.setDebugModel(appInfo.metaData.getBoolean("debugModel", false));
			m.setUpdateUrl(appInfo.metaData.getString("updateUrl"));
			m.setNetCfgClass(appInfo.metaData.getString("netCfgClass"));
			appMetas = m;

		} catch (Exception e) {
			// Any exception, such as a null metaData bundle when the application declares none,
			// lands here, so the getters read a Metas with nothing set.
			appMetas = new Metas();
			Log.d("配置错误：",
					"请在Application节点下配置如下信息," + "appKey," + "imageUrl,"
							+ "apiUrl," + "debugModel," + "updateUrl,"
							+ "netCfgClass");
		}
	}
}
