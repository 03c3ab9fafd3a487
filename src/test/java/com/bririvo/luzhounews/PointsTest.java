/*
 * Exercises the two points screens against the integral rows put in before each test: one spend
 * row (type C, 30 for Mug) and ten earn rows (type A, 2 each) for userid 7, plus an earn row for
 * userid 8 that must not show. The first test shares from the person centre, then opens the
 * history and checks the new total, a first page of earnings with the share on top, the more
 * button loading the rest, and the spending list. The second checks that an unknown session leads
 * to the login screen, the third the tabbed screen's two lists.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bririvo.luzhounews.geren.IntegralActivity;
import com.bririvo.luzhounews.geren.PersonCenterDetailActivity;
import com.bririvo.luzhounews.geren.WodejifenActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The points history: what the user earned (a share among it) and spent, paged. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		// The returned list is the server's own table, so rows added to it below are served too.
		List<Map<String, Object>> history = HuiData.table("integral", row("userid", "7", "type", "C", "num", 30, "reason", "Mug",
				"createtime", "2026-05-03"));
		for (int i = 0; i < 10; i++) {
			// i % 3 cycles the dates through 2026-05-00, -01 and -02.
			history.add(row("userid", "7", "type", "A", "num", 2, "reason", "Daily", "createtime", "2026-05-0" + (i % 3)));
		}
		history.add(row("userid", "8", "type", "A", "num", 9, "reason", "Other user", "createtime", "2026-05-01"));
	}

	@Test
	public void aShareShowsInThePagedHistoryWithTheNewTotal() throws Exception {
		// The 100 is the starting total: the share adds 5, giving the 105 checked below.
		HuiData.login(100);
		PersonCenterDetailActivity centre = Robolectric.buildActivity(PersonCenterDetailActivity.class).setup().get();
		// the image cache's folder, where the invite share copies the app icon, as on a phone that has shown images
		new java.io.File(android.os.Environment.getExternalStorageDirectory(), "LuZhouNews").mkdirs();
		// lin_person_7 shares; the toast wait lets the server record it before the history opens.
		centre.findViewById(R.id.lin_person_7).performClick();
		Screens.untilToast("分享成功!");
		centre.findViewById(R.id.lin_person_5).performClick();
		IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		LinearLayout income = (LinearLayout) points.findViewById(R.id.lin_integral_import);
		// The first page holds ten of the eleven earnings: the new share and nine Daily rows,
		// leaving one for the next page.
		Screens.until(() -> income.getChildCount() == 10);
		assertEquals("105", ((TextView) points.findViewById(R.id.tv_integralnum)).getText().toString());
		// The share row comes first; cutting from a four-digit year to the line end removes its
		// date, leaving kind and points.
		assertEquals("分享\n5分\n", Screens.texts(income.getChildAt(0)).replaceAll("\\d{4}-.*\n", ""));
		View more = points.findViewById(R.id.btn_more_integral_import);
		// Still visible because one earning is left to load.
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Screens.until(() -> income.getChildCount() == 11);
		// Gone once the eleventh row arrives and nothing is left.
		assertEquals(View.GONE, more.getVisibility());
		points.findViewById(R.id.btn_export).performClick();
		LinearLayout spent = (LinearLayout) points.findViewById(R.id.lin_integral_export);
		Screens.until(() -> spent.getChildCount() == 1);
		// Spending shows the points with a minus, -30分, where the tabbed screen shows the same row
		// as 30分.
		assertEquals("Mug\n2026-05-03\n-30分\n", Screens.texts(spent));
	}

	@Test
	public void anUnknownSessionOpensTheLogin() throws Exception {
		HuiData.login(0);
		// Empties the server's user table after the login, so the stored login matches no user
		// there.
		ApiServer.table("user").clear();
		IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		Screens.untilToast("请先登录");
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(points));
	}

	@Test
	public void myPointsTabsShowIncomeAndSpending() throws Exception {
		// 70 is the total the tabbed screen shows.
		HuiData.login(70);
		WodejifenActivity points = Robolectric.buildActivity(WodejifenActivity.class).setup().get();
		ListView list = (ListView) points.findViewById(R.id.wodejifen_shouru_lv);
		TabHost tabs = (TabHost) points.findViewById(R.id.wodejifen_tab);
		// Robolectric's TabHost doesn't report the first tab added, as Android's does: choosing each tab loads it
		tabs.setCurrentTab(1);
		// One Mug row plus the head and foot make 3.
		Screens.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("70", ((TextView) points.findViewById(R.id.wodejifen_jifen)).getText().toString());
		assertEquals("Mug\n2026-05-03\n30分\n", Screens.texts(list.getAdapter().getView(1, null, list)));
		tabs.setCurrentTab(0);
		// The ten Daily rows plus head and foot make 12; user 8's row stays out.
		Screens.until(() -> list.getAdapter().getCount() == 12);
	}
}
