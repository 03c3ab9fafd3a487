package com.bririvo.luzhounews.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** Test helpers for the mall and order screens: data rows, a signed-in user, screens and their lists. */
public final class Shop {
	private Shop() {
	}

	/** Empties the mall's tables, so that each test sees only the rows it makes. */
	public static void empty() throws Exception {
		// The tables are cleared only after Screens.server() has run.
		Screens.server();
		for (String t : new String[] { "mall_advert", "mall_menu", "merchant", "goods", "spree", "mall_comment", "province", "questionnaire" }) {
			ApiServer.table(t).clear();
		}
	}

	/** Adds a row of key, value pairs to a table. */
	public static Map<String, Object> row(String table, String... kv) {
		Map<String, Object> row = Screens.row((Object[]) kv);
		// Rows are added under ApiServer.LOCK, so an add doesn't interleave with a request the
		// server may be handling on its own thread.
		synchronized (ApiServer.LOCK) {
			ApiServer.table(table).add(row);
		}
		// The map returned is the same one put in the table. Tests read it back to see fields the
		// server changes in place.
		return row;
	}

	/** A merchant (identity 1, paying online or at the shop) with one goods (identity 5). */
	public static void merchantWithGoods() {
		// Goods 5 below points to this merchant through merchant_identity 1.
		row("merchant", "identity", "1", "menu_identity", "3", "join", "Y", "type", "both", "title", "River Hotpot", "thumbnail", "m1.png",
				"images", "m1a.png", "adimageurl", "m1ad.png", "url", "http://127.0.0.1:18080/ad", "current_price", "88", "cost_price", "110",
				"description", "&lt;b&gt;Hotpot&lt;/b&gt;", "oline", "Y", "receive", "N", "experience", "N", "goshop", "Y",
				"freight_price", "10", "local_freight_price", "5");
		row("goods", "identity", "5", "merchant_identity", "1", "home", "Y", "title", "Hotpot for two", "thumbnail", "g5.png", "images", "",
				"current_price", "98", "cost_price", "140", "description", "two seats");
	}

	/** Signs user 7 in: its "user" row and the preferences the screens read. */
	public static void login() {
		Screens.signIn(Screens.row("userid", "7", "token", "tk7", "uname", "13800000000", "fullname", "Li Lei"));
		// With _IS_REAL_NAME "Y", screens that check it don't send the user to real-name
		// verification.
		Common.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("_IS_REAL_NAME", "Y").commit();
	}

	public static <T extends Activity> T open(Class<T> screen, Bundle extras) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
	}

	/**
	 * Values are read in key, value pairs. Anything other than Integer or Boolean is cast to
	 * String, so another type throws ClassCastException, and an odd count runs past the end of the
	 * array.
	 */
	public static Bundle extras(Object... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Integer) {
				b.putInt((String) kv[i], (Integer) kv[i + 1]);
			} else if (kv[i + 1] instanceof Boolean) {
				b.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
			} else {
				b.putString((String) kv[i], (String) kv[i + 1]);
			}
		}
		return b;
	}

	/** The next screen the activity started: its class name and extras, e.g. "MallDetailActivity {identity=1}". */
	public static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			return null;
		}
		// A TreeMap sorts the keys, so the string doesn't depend on the Bundle's order.
		Map<String, Object> extras = new java.util.TreeMap<String, Object>();
		if (i.getExtras() != null) {
			for (String k : i.getExtras().keySet()) {
				extras.put(k, i.getExtras().get(k));
			}
		}
		// Only the simple class name is kept, without its package.
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + extras;
	}

	/** Waits until the list holds n items (past its refresh header). */
	public static ListView items(View list, int n) throws InterruptedException {
		// A PullToRefreshListView wraps the real ListView, whose adapter holds the rows.
		ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
		// The adapter counts header and footer views too, so they are subtracted before comparing
		// with n.
		Screens.until(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	/** The texts of list item i (0-based). */
	public static String item(ListView lv, int i) {
		return Screens.texts(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv));
	}

	/** Taps list item i (0-based); the screens take the refresh header into account. */
	public static void tap(ListView lv, int i) {
		// The position passed includes the headers; the id is the 0-based data index.
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
	}
}
