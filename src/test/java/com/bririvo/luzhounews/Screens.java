package com.bririvo.luzhounews;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

/** Test helpers: the in-process server, and waiting for HttpKit's replies on the main looper. */
public final class Screens {
	private Screens() {
	}

	/** Starts the replacement server on the manifest's port, with its seed data. */
	public static void server() throws Exception {
		ApiServer.start(ApiServer.PORT);
		ApiServer.reset();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The texts of the shown text views (buttons and edit fields too) under a view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
