/*
 * Seeds three columns on the local API server and walks the column screen the way a user reaches
 * it: the news screen, its more button, the person centre, then the column list. Each screen is
 * built from the for-result intent the screen before it started. A signed-in user with column 34
 * moves Weather in and saves, and result code 3 is handed back up the chain until the news screen
 * rebuilds its tabs. A guest sees all three columns chosen and is sent to log in on saving.
 */
package com.bririvo.luzhounews.geren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.jinriluzhou.News;
import com.bririvo.luzhounews.jinriluzhou.NewsMainActicity;
import com.bririvo.luzhounews.login.CheckLoginActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import apiserver.ApiServer;

/** Column choice: the chosen and the other columns, and saving a new choice into the news tabs. */
@RunWith(RobolectricTestRunner.class)
public class ColumnListActivityTest {
	/**
	 * The Weather column's page address, expected verbatim in the saved customization string.
	 */
	private static final String WEATHER = "http://127.0.0.1:18080/Uploads/w.html";
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		News.clear();
		// Of the three rows only Local carries is_add N; clicking it in the chosen list below
		// leaves it in place.
		ApiServer.table("newsclass").add(Screens.row("identity", "34", "type", "mylist", "title", "Local", "url", "", "is_add", "N"));
		ApiServer.table("newsclass").add(Screens.row("identity", "35", "type", "mylist", "title", "Counties", "url", ""));
		ApiServer.table("newsclass").add(Screens.row("identity", "9", "type", "url", "title", "Weather", "url", WEATHER));
		// These are the same preferences the app reads, so the test can seed and read
		// "_CUSTOMIZATION" directly.
		preferences = Common.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static ColumnListActivity columns(Intent intent) throws InterruptedException {
		ColumnListActivity columns = Robolectric.buildActivity(ColumnListActivity.class, intent).setup().get();
		// A visible OK button is taken as the sign that the columns have loaded.
		Screens.until(() -> columns.findViewById(R.id.top_btn_ok).getVisibility() == View.VISIBLE);
		return columns;
	}

	private static String titles(ColumnListActivity columns, int list) {
		AdapterView<?> view = columns.findViewById(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each adapter item is a map, and its "title" value is what the assertions list,
			// space-separated.
			sb.append(((Map<?, ?>) view.getAdapter().getItem(i)).get("title")).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void aColumnMovedInAndSavedBecomesANewsTab() throws Exception {
		Map<String, Object> user = News.login();
		// classArr "34" and the matching customization make Local the only chosen column at the
		// start.
		user.put("classArr", "34");
		preferences.edit().putString("_CUSTOMIZATION", "34,mylist,Local,00").commit();
		NewsMainActicity news = Robolectric.buildActivity(NewsMainActicity.class, new Intent().putExtra("push", false)).setup().get();
		assertEquals("Local\n", Screens.texts(news.findViewById(R.id.lin_top_title)));
		news.findViewById(R.id.tv_more).performClick();
		IntentForResult toPerson = shadowOf(news).getNextStartedActivityForResult();
		PersonCenterActivity person = Robolectric.buildActivity(PersonCenterActivity.class, toPerson.intent).setup().get();
		person.findViewById(R.id.lin_person_1).performClick();
		IntentForResult toColumns = shadowOf(person).getNextStartedActivityForResult();

		ColumnListActivity columns = columns(toColumns.intent);
		assertEquals("Local |Counties Weather ", titles(columns, R.id.listview_on) + "|" + titles(columns, R.id.listview_off));
		// Index 1 of the unchosen list is Weather, which moves to the chosen list.
		shadowOf((AdapterView<?>) columns.findViewById(R.id.listview_off)).performItemClick(1);
		shadowOf((AdapterView<?>) columns.findViewById(R.id.listview_on)).performItemClick(0);
		assertEquals("Local Weather |Counties ", titles(columns, R.id.listview_on) + "|" + titles(columns, R.id.listview_off));
		columns.findViewById(R.id.top_btn_ok).performClick();
		Screens.until(columns::isFinishing);
		assertEquals(3, shadowOf(columns).getResultCode());
		// Saved entries are joined by '#', each as identity, type, title and url; Local keeps its
		// seeded "00".
		assertEquals("34,mylist,Local,00#9,url,Weather," + WEATHER, preferences.getString("_CUSTOMIZATION", ""));
		// The user's classArr becomes the chosen identities in list order, joined by commas.
		assertEquals("34,9", user.get("classArr"));

		// Passing result 3 back makes the person centre finish with 3 as well, relaying the change
		// to the news screen.
		shadowOf(person).receiveResult(toColumns.intent, 3, null);
		assertTrue(person.isFinishing());
		assertEquals(3, shadowOf(person).getResultCode());
		shadowOf(news).receiveResult(toPerson.intent, 3, null);
		assertEquals("Local\nWeather\n", Screens.texts(news.findViewById(R.id.lin_top_title)));
	}

	@Test
	public void aGuestSeesEveryColumnChosenAndIsSentToLogInToSave() throws Exception {
		ColumnListActivity columns = columns(new Intent());
		// With no user, every seeded column starts chosen and none is left unchosen.
		assertEquals("Local Counties Weather |", titles(columns, R.id.listview_on) + "|" + titles(columns, R.id.listview_off));
		// The message view is shown to a guest.
		assertEquals(View.VISIBLE, columns.findViewById(R.id.tv_message).getVisibility());
		columns.findViewById(R.id.top_btn_ok).performClick();
		assertEquals(CheckLoginActivity.class.getName(), shadowOf(columns).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
