package com.bririvo.activity;

import android.util.DisplayMetrics;

/**
 * The base of the app's screens: the loading dialog of UtilsActivity, and the screen's size.
 */
public class BaseActivity extends UtilsActivity {

	/**
	 * Width in pixels of the default display, as its current metrics give it.
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
