package com.bririvo.luzhounews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Test helpers: the in-process server, its rows and a signed-in user, waiting for HttpKit's replies, and what the screens show. */
public final class Screens {
	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private Screens() {
	}

	/** Starts the replacement server on the manifest's port, with its seed data. */
	public static void server() throws Exception {
		ApiServer.start(ApiServer.PORT);
		// Resets even when the server already runs, so every test sees only the seed rows.
		ApiServer.reset();
	}

	/** A row from key, value pairs. */
	public static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// Pairs must alternate a String key and its value. An odd count throws
		// ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException. The
		// LinkedHashMap keeps insertion order.
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/**
	 * Signs the user in: its row in the "user" table (unless already there), and its userid and token with
	 * _LOGON_STATUS in the app's preferences. Returns the row.
	 */
	public static Map<String, Object> signIn(Map<String, Object> user) {
		// The server's threads use the same table list, so access goes through its lock. contains
		// compares map contents, so an equal row already there is not added twice.
		synchronized (ApiServer.LOCK) {
			List<Map<String, Object>> users = ApiServer.table("user");
			if (!users.contains(user)) {
				users.add(user);
			}
		}
		// commit writes synchronously, so the next screen sees the session. A missing "userid" or
		// "token" is stored as "null".
		Common.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("_LOGON_STATUS", true)
				.putString("_USER_ID", String.valueOf(user.get("userid"))).putString("_TOKEN", String.valueOf(user.get("token"))).commit();
		return user;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition before each sleep, so a condition that already holds returns
		// without waiting.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			// Idling the main looper runs the callbacks that HttpKit posts when a reply arrives.
			ShadowLooper.idleMainLooper();
		}
		// Asserts once more, so a timeout fails the test rather than letting it go on.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main looper until the latest toast shows the text. */
	public static void untilToast(String text) throws InterruptedException {
		// An earlier toast with the same text satisfies this at once.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The class name of the next screen the activity started, or null. */
	public static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The text of the activity's text view. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Fills the activity's text field. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The texts of the shown text views (buttons and edit fields too) under a view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A view that isn't visible adds nothing, and neither do any of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty texts are skipped, so the result has no blank lines.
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
