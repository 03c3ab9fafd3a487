package com.bririvo;

import android.app.Application;
import android.content.Context;

/**
 * The application class: keeps the application context where code without a context of its own
 * (Apps, HttpKit) reads it.
 */
public class AppConfig extends Application {
	private static Context staticContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Null until onCreate has run. The application context lives as long as the process, so
		// keeping it statically holds no activity.
		staticContext = getApplicationContext();
	}

	public static Context getStaticContext() {
		return staticContext;
	}
}
