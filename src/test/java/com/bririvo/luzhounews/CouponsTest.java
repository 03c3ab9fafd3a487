/*
 * Checks the coupons screen against the in-process server. setUp fills the merchantinfo, advert
 * and favorite tables and keeps the favorite rows so that a deletion can be checked in them. The
 * favourites include one pointing at an advert and one under another user id, so the list must
 * show a single offer. The tests open the list and a detail screen, delete through the context
 * menu, and check the refusal when nobody is logged in.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.bririvo.luzhounews.geren.WodeyouhuijuanActivity;
import com.bririvo.luzhounews.geren.YouhuijuanDetailActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** My coupons: the offers the user kept (not its other favourites), one coupon's detail, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
	/**
	 * The favorite table's row list as the server holds it; the delete test checks that it shrinks
	 * from 3 rows to 2.
	 */
	private List<Map<String, Object>> kept;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		HuiData.table("merchantinfo", row("identity", "5012", "merchant_identity", "501", "type", "J", "title", "Save 10", "image",
				"hui/5012.png", "nohtml", "Dine in", "tel", "", "mydescribe", "Save 10 on 50", "imagelist", HuiData.images("hui/c.png")));
		HuiData.table("advert", row("identity", "31", "type", "1", "title", "Lantern fair", "image", "ad/31.png"));
		// Three favourites: two under user id 7 (one offer, one advert) and one under user id 8.
		kept = HuiData.table("favorite", row("userid", "7", "type", "1", "infoid", "5012", "create_date", "2026-05-01"),
				row("userid", "7", "type", "1", "infoid", "31", "create_date", "2026-05-02"),
				row("userid", "8", "type", "1", "infoid", "5012", "create_date", "2026-05-03"));
	}

	private static ListView coupons(WodeyouhuijuanActivity mine) throws InterruptedException {
		ListView list = (ListView) mine.findViewById(R.id.youhuijuan_item_lv);
		// Waits until the count passes 2. The test then expects exactly 3, and position 1 holds
		// the coupon row.
		Screens.until(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void myCouponsListTheKeptOffersAndOpenOne() throws Exception {
		HuiData.login(0);
		WodeyouhuijuanActivity mine = Robolectric.buildActivity(WodeyouhuijuanActivity.class).setup().get();
		ListView list = coupons(mine);
		assertEquals(3, list.getAdapter().getCount());
		// The label 拨号 is removed before comparing, which leaves the title and the description.
		assertEquals("Save 10\nSave 10 on 50\n", Screens.texts(list.getAdapter().getView(1, null, list)).replace("拨号\n", ""));
		// Clicking position 1 starts the detail screen with the offer's identity as favorite_id.
		list.performItemClick(null, 1, 0);
		Intent opened = shadowOf(mine).getNextStartedActivity();
		assertEquals("5012", opened.getStringExtra("favorite_id"));
		YouhuijuanDetailActivity detail = Robolectric.buildActivity(YouhuijuanDetailActivity.class, opened).setup().get();
		Gallery pictures = (Gallery) detail.findViewById(R.id.youhuijuan_detail_gl);
		Screens.until(() -> pictures.getAdapter() != null);
		assertEquals(1, pictures.getAdapter().getCount());
		assertEquals(View.VISIBLE, pictures.getVisibility());
	}

	@Test
	public void deletingACouponTakesItOffTheList() throws Exception {
		HuiData.login(0);
		WodeyouhuijuanActivity mine = Robolectric.buildActivity(WodeyouhuijuanActivity.class).setup().get();
		ListView list = coupons(mine);
		// The menu item reports position 1 as its target, as a long press on the first coupon
		// would.
		mine.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
			}
		});
		Screens.untilToast("删除成功");
		Screens.until(() -> list.getAdapter().getCount() == 2);
		// The server removed the row from the favorite table itself, not only from the screen.
		assertEquals(2, kept.size());
	}

	@Test
	public void myCouponsWhileNobodyIsLoggedInAreRefused() throws Exception {
		Robolectric.buildActivity(WodeyouhuijuanActivity.class).setup();
		// Without a login the screen shows the 请先登录 toast instead of a list.
		Screens.untilToast("请先登录");
	}
}
