package com.bririvo.luzhounews.jinriluzhou;

import static com.bririvo.luzhounews.Screens.row;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

/** Test data and moves for the news screens. */
public final class News {
	private News() {
	}

	/** Empties the news area's tables, for data the test makes itself. */
	public static void clear() {
		// newsclass and advert are emptied too, so each test's columns and adverts are only the
		// ones it adds.
		for (String table : new String[] { "news", "comment", "imagelist", "image", "questionnaire_theme", "newsclass", "advert" }) {
			ApiServer.table(table).clear();
		}
	}

	/** A news row of the column: id, type, title "News {id}", summary, thumbs, time and link. */
	public static Map<String, Object> news(int id, String catid, String type) {
		// thumb1 and thumb2 are empty, so each row has one picture; the day of fbtime is 10 + id,
		// so id 7 gives day 17.
		Map<String, Object> row = row("id", String.valueOf(id), "catid", catid, "type", type, "title", "News " + id,
				"nohtml", "Summary " + id, "content", "<p>Body " + id + "</p>", "newsman", "Reporter", "fbtime", "2015-03-" + (10 + id),
				"thumb", "news/" + id + ".png", "thumb1", "", "thumb2", "", "url", "http://127.0.0.1:18080/Uploads/news/" + id + ".html");
		ApiServer.table("news").add(row);
		return row;
	}

	/** A comment on a news item or advert, made at 10:(10 + id). */
	public static void comment(String contentid, int id, String name, String text) {
		// The minute is 10 + id, so id 25 gives 10:35; an id of 50 or more would give a minute
		// past 59.
		ApiServer.table("comment").add(row("id", String.valueOf(id), "contentid", contentid, "userid", "0", "fullname", name,
				"comment", text, "setup_date", "2015-03-02 10:" + (10 + id)));
	}

	/** Posts a comment through the screen's box and button, once the user is signed in. */
	public static void postComment(Activity screen, String text) throws InterruptedException {
		((EditText) screen.findViewById(R.id.news_detail_et_pinglun)).setText(text);
		screen.findViewById(R.id.btn_evalution).performClick();
		// Blocks until the success toast, so the next step sees the comment stored.
		Screens.untilToast("评论成功");
	}

	/** Keeps the screen's item with its favourite button, then shares it through the share stand-in. */
	public static void keepAndShare(Activity screen) throws InterruptedException {
		screen.findViewById(R.id.btn_shoucang).performClick();
		Screens.untilToast("收藏成功");
		screen.findViewById(R.id.top_btn_share).performClick();
		// The favourite toast must come before the share click, or the share may start before the
		// favourite has finished.
		Screens.untilToast("分享成功!");
	}

	/** A signed-in user (id 5, token tk5, "Li Lei") on the server and in the app's preferences. */
	public static Map<String, Object> login() {
		// Tests read integral back from this map after the user earns points.
		return Screens.signIn(row("userid", "5", "token", "tk5", "uname", "13800000005", "fullname", "Li Lei", "integral", 0));
	}

	/** The texts of the first comment the screen lists. */
	public static String firstComment(Activity screen) {
		return Screens.texts(((ViewGroup) screen.findViewById(R.id.lin_evalution_item)).getChildAt(0));
	}

	/** Calls the pull listener the screen set, as a pull down (start) or up (end) would. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase view, boolean down) {
		// The listener comes from this field; a screen that never set a two-way listener leaves it
		// null, and the call below then throws.
		PullToRefreshBase.OnRefreshListener2 listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** The first view of the class under a view, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		// Depth-first with children in order; the view itself is checked before its children.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
