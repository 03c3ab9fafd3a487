/*
 * Exercises the hui live screen's three tabs against the local ApiServer: an activity list, a
 * special list with class buttons and a merchant list. setUp seeds three classes and four items,
 * so each tab has something to list. Each click can then be traced to the screen it starts and the
 * id it passes. Tests wait until a list has children before clicking. The share tests either sign
 * a user in or leave nobody signed in.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.bririvo.luzhounews.huishenghuo.BusinessesDetailActivity;
import com.bririvo.luzhounews.huishenghuo.HuiLiveActivity;
import com.bririvo.luzhounews.huishenghuo.HuodongxqActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.youjiangbaoliao.VoteActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Hui live: its three tabs, their items opening their screens, and sharing an item. */
@RunWith(RobolectricTestRunner.class)
public class HuiLiveTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		// Classes 21 and 22 both have fid 2 and are expected as the special tab's first and second
		// class buttons; class 51 with fid 5 holds the merchant item.
		HuiData.table("cateringclass", row("identity", "21", "fid", "2", "className", "专题活动"),
				row("identity", "22", "fid", "2", "className", "投票活动"), row("identity", "51", "fid", "5", "className", "美食"));
		// Item 101 is in class 70, which has no class row here, and is expected first on the
		// activity tab. Items 201 and 202 are in classes 21 and 22, and 501 is in class 51.
		HuiData.table("catering", item("101", "70", "Food fair"), item("201", "21", "Music night"), item("202", "22", "Snack vote"),
				item("501", "51", "Noodle house"));
	}

	/**
	 * Builds one catering row whose text is the title plus a suffix, with an empty image and
	 * phone.
	 */
	private static Map<String, Object> item(String id, String cls, String title) {
		return row("identity", id, "class_identity", cls, "title", title, "image", "", "create_date", "2026-04-01", "nohtml",
				title + " text", "tel", "");
	}

	/**
	 * Finds a tab's list and waits until it has rows; the null check keeps the wait from throwing
	 * if the lookup found nothing.
	 */
	private static LinearLayout waitForItems(HuiLiveActivity hui, int id) throws InterruptedException {
		LinearLayout list = (LinearLayout) hui.findViewById(id);
		Screens.until(() -> list != null && list.getChildCount() > 0);
		return list;
	}

	/**
	 * Takes the next started intent off the shadow's queue, so each click is checked against its
	 * own intent.
	 */
	private static Intent opened(HuiLiveActivity hui) {
		return shadowOf(hui).getNextStartedActivity();
	}

	/**
	 * Walks all three tabs in one screen. An activity item opens the merchant screen with
	 * identity. A special item opens the event screen with id and type Z. After the second class
	 * is chosen, the same first row opens the vote screen instead.
	 */
	@Test
	public void tabsListTheirClassesItemsAndOpenTheirScreens() throws Exception {
		HuiLiveActivity hui = Robolectric.buildActivity(HuiLiveActivity.class).setup().get();
		LinearLayout activity = waitForItems(hui, R.id.lin_hui_activity);
		// The share button's label is removed, so only the title and date lines are compared.
		assertEquals("Food fair\n2026-04-01\n", Screens.texts(activity.getChildAt(0)).replace("分享\n", ""));
		activity.getChildAt(0).performClick();
		Intent detail = opened(hui);
		assertEquals(BusinessesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("identity"));

		hui.findViewById(R.id.btn_hui_special).performClick();
		LinearLayout special = waitForItems(hui, R.id.lin_hui_special);
		assertTrue(Screens.texts(special).contains("Music night"));
		special.getChildAt(0).performClick();
		Intent event = opened(hui);
		assertEquals(HuodongxqActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("201", event.getStringExtra("id"));
		assertEquals("Z", event.getStringExtra("type"));
		((LinearLayout) hui.findViewById(R.id.lin_activity_hui_special_class)).getChildAt(1).performClick();
		// The list is rebuilt for the chosen class, so the test waits for the vote item's title
		// before clicking its first row.
		Screens.until(() -> Screens.texts(special).contains("Snack vote"));
		special.getChildAt(0).performClick();
		Intent vote = opened(hui);
		assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals("202", vote.getStringExtra("identity"));

		hui.findViewById(R.id.btn_hui_businesses).performClick();
		LinearLayout businesses = waitForItems(hui, R.id.lin_hui_businesses);
		businesses.getChildAt(0).performClick();
		assertEquals("501", opened(hui).getStringExtra("identity"));
	}

	@Test
	public void sharingAnItemAddsPointsToTheUser() throws Exception {
		// A user with 10 points shares the first activity item and ends with 15 (10 + 5). The
		// server logs one integral row whose reason is the share label.
		Map<String, Object> user = HuiData.login(10);
		HuiLiveActivity hui = Robolectric.buildActivity(HuiLiveActivity.class).setup().get();
		waitForItems(hui, R.id.lin_hui_activity).getChildAt(0).findViewById(R.id.btn_share).performClick();
		Screens.untilToast("分享成功,积分+5");
		assertEquals(15, user.get("integral"));
		assertEquals("分享", ApiServer.table("integral").get(0).get("reason"));
	}

	@Test
	public void sharingWhileNobodyIsLoggedInOpensTheLogin() throws Exception {
		// Logged out, the item's share button starts the login screen.
		HuiLiveActivity hui = Robolectric.buildActivity(HuiLiveActivity.class).setup().get();
		View share = waitForItems(hui, R.id.lin_hui_activity).getChildAt(0).findViewById(R.id.btn_share);
		share.performClick();
		assertEquals(CheckLoginActivity.class.getName(), opened(hui).getComponent().getClassName());
	}
}
