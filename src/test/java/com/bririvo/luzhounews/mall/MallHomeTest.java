/*
 * Covers the mall home screen, its more menu, the search and menu merchant lists, and a merchant's
 * goods list, against shop data reseeded before each test. Setup adds eight home menu entries
 * whose types mix mylist, url, more and wait. It also adds a ninth entry marked home N that only
 * the more screen shows. Each tap is checked through the next started activity and its extras, or
 * through a toast when the entry opens nothing.
 */
package com.bririvo.luzhounews.mall;

import static com.bririvo.luzhounews.Screens.text;
import static com.bririvo.luzhounews.mall.Shop.extras;
import static com.bririvo.luzhounews.mall.Shop.next;
import static com.bririvo.luzhounews.mall.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The mall home, the more menu, the merchant list and a merchant's goods list. */
@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

	@Before
	public void setUp() throws Exception {
		Shop.empty();
		Shop.merchantWithGoods();
		// Entry 1 is mylist, 2 is url, 8 is more, and 3 to 7 are wait, which the home screen
		// answers with a toast.
		for (int i = 1; i <= 8; i++) {
			row("mall_menu", "identity", "" + i, "home", "Y", "title", "Menu " + i, "thumbnail", "menu.png", "type",
					i == 1 ? "mylist" : i == 2 ? "url" : i == 8 ? "more" : "wait", "url", "http://127.0.0.1:18080/m");
		}
		// Home N keeps Cars off the home squares and puts it on the more screen instead.
		row("mall_menu", "identity", "9", "home", "N", "title", "Cars", "thumbnail", "menu.png", "type", "mylist", "url", "");
	}

	@Test
	public void homeShowsTheMenuAndItsTapsOpenTheirScreens() throws Exception {
		row("spree", "identity", "2", "product_identity", "5", "spree_price", "49", "begintime", "2020-01-01 00:00:00",
				"endtime", "2099-01-01 00:00:00", "stock", "5", "sold", "0");
		row("mall_advert", "identity", "4", "place", "index", "title", "Opening", "thumbnail", "ad.png", "opentype", "indata");
		MallMainActivity home = Shop.open(MallMainActivity.class, extras());
		TextView first = home.findViewById(R.id.tv_square_1);
		// The menu squares fill from the server reply, so the test waits for the first title
		// before reading any.
		Screens.until(() -> first.getText().length() > 0);
		assertEquals("Menu 1", first.getText().toString());
		assertEquals("Menu 8", ((TextView) home.findViewById(R.id.tv_square_8)).getText().toString());
		home.findViewById(R.id.lin_square_1).performClick();
		assertEquals("MallListActivity {identity=1, title=Menu 1}", next(home));
		home.findViewById(R.id.lin_square_2).performClick();
		assertEquals("MallWebActivty {title=Menu 2, url=http://127.0.0.1:18080/m}", next(home));
		home.findViewById(R.id.lin_square_8).performClick();
		assertEquals("MallMoreActivity {}", next(home));
		home.findViewById(R.id.lin_square_3).performClick();
		assertEquals("开发中...", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.lin_advertisement_1).performClick();
		assertEquals("MallGoodsListActivity {merchant_identity=1, push=false}", next(home));
		((ViewGroup) home.findViewById(R.id.lin_integral)).getChildAt(0).performClick();
		assertEquals("MallVoteListActivity {identity=1, title=市民生活调查}", next(home));
		ViewGroup goods = home.findViewById(R.id.lin_goods_left);
		assertEquals("Hotpot for two\n￥98\n", Screens.texts(goods));
		goods.getChildAt(0).performClick();
		assertEquals("MallGoodsDetailActivity {identity=5, push=false, type=1}", next(home));
		ViewPager banners = home.findViewById(R.id.adv_pager);
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		assertEquals("MallAdvertisementActivity {identity=4, push=false}", next(home));
		home.findViewById(R.id.lin_discount).performClick();
		assertEquals("MallDiscountListActivity {push=false, title=在线抢优惠}", next(home));
		// nobody signed in: my orders asks to log in
		home.findViewById(R.id.lin_order).performClick();
		assertEquals("CheckLoginActivity {}", next(home));
	}

	@Test
	public void aShortMenuLeavesItsEmptySquaresIdleAndTheCountdownStopsWithTheScreen() throws Exception {
		// Only menu 1 is kept, so squares 2 to 8 have no entry, and tapping one must start
		// nothing.
		ApiServer.table("mall_menu").removeIf(m -> !"1".equals(m.get("identity")));
		// A running spree gives the home screen a countdown, whose text is read below.
		row("spree", "identity", "2", "product_identity", "5", "spree_price", "49", "begintime", "2020-01-01 00:00:00",
				"endtime", "2099-01-01 00:00:00", "stock", "5", "sold", "0");
		ActivityController<MallMainActivity> screen = Robolectric.buildActivity(MallMainActivity.class).setup();
		MallMainActivity home = screen.get();
		Screens.until(() -> text(home, R.id.tv_square_1).equals("Menu 1"));
		home.findViewById(R.id.lin_square_2).performClick();
		assertNull(next(home));
		// The countdown text is read before the screen is destroyed. Two more seconds on the main
		// looper must leave it unchanged, which shows the ticking stopped with the screen.
		String second = text(home, R.id.tv_second_2);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(second, text(home, R.id.tv_second_2));
	}

	@Test
	public void searchListsTheMatchingMerchantsAndOpensOne() throws Exception {
		// A second merchant under menu 3 that the keyword Hotpot does not match, so the search
		// lists one row and menu 3 lists two.
		row("merchant", "identity", "2", "menu_identity", "3", "title", "Garden Inn", "thumbnail", "m2.png", "current_price", "60", "cost_price", "80");
		MallMainActivity home = Shop.open(MallMainActivity.class, extras());
		((TextView) home.findViewById(R.id.edit_search)).setText("Hotpot");
		home.findViewById(R.id.img_search).performClick();
		assertEquals("MallListActivity {keyword=Hotpot, title=搜索结果}", next(home));
		MallListActivity found = Shop.open(MallListActivity.class, extras("title", "搜索结果", "keyword", "Hotpot"));
		ListView list = Shop.items(found.findViewById(R.id.listview_mall), 1);
		// The 8.0 comes from 88 / 110 = 0.8, shown in tenths.
		assertEquals("River Hotpot\n￥88\n￥110\n8.0折\n预定\n", Shop.item(list, 0));
		MallListActivity menu = Shop.open(MallListActivity.class, extras("title", "Menu 3", "identity", "3"));
		list = Shop.items(menu.findViewById(R.id.listview_mall), 2);
		Shop.tap(list, 1);
		assertEquals("MallDetailActivity {identity=2, push=false}", next(menu));
	}

	@Test
	public void moreMenuListsTheOtherEntries() throws Exception {
		MallMoreActivity more = Shop.open(MallMoreActivity.class, extras());
		ViewGroup rows = more.findViewById(R.id.lin_more);
		Screens.until(() -> rows.getChildCount() == 1);
		// The back label is dropped so that only the heading and the single non-home entry remain.
		assertEquals("更多服务\nCars\n", Screens.texts(more.findViewById(android.R.id.content)).replace("返回\n", ""));
		rows.getChildAt(0).findViewById(R.id.lin_square_1).performClick();
		assertEquals("MallListActivity {identity=9, title=Cars}", next(more));
	}

	@Test
	public void merchantGoodsListShowsItsGoodsAndBanner() throws Exception {
		MallGoodsListActivity list = Shop.open(MallGoodsListActivity.class, extras("merchant_identity", "1", "push", false));
		ListView goods = Shop.items(list.findViewById(R.id.listview_mall), 1);
		assertEquals("River Hotpot", ((TextView) list.findViewById(R.id.top_tv_title)).getText().toString());
		// The 7.0 comes from 98 / 140 = 0.7, shown in tenths.
		assertEquals("Hotpot for two\n￥98\n￥140\n7.0折\n预定\n", Shop.item(goods, 0));
		// The banner is visible, and its tap opens the /ad url titled with the merchant's name.
		assertEquals(View.VISIBLE, list.findViewById(R.id.rlin_advertisement).getVisibility());
		list.findViewById(R.id.img_advertisement).performClick();
		assertEquals("MallWebActivty {title=River Hotpot, url=http://127.0.0.1:18080/ad}", next(list));
		Shop.tap(goods, 0);
		assertEquals("MallGoodsDetailActivity {identity=5, push=false, type=1}", next(list));
	}
}
