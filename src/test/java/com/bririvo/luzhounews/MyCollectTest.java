/*
 * Checks the favourites screen, reached from the person centre's lin_person_4 entry, against rows
 * put into the in-process server. The first test fills the news, advert, merchantinfo and favorite
 * tables, waits for the news list, then reads rows and taps each to see which screen opens with
 * which extra. The second keeps a merchant and a goods item on their own detail screens through
 * the Shop helpers, then switches the favourites screen to its merchant and goods tabs. The third
 * opens the screen with nobody logged in and expects the 请先登录 toast and an empty list.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.luzhounews.geren.MyCollectActivity;
import com.bririvo.luzhounews.geren.PersonCenterDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.AdvertisementDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.JinRiImagePrivateActivity;
import com.bririvo.luzhounews.jinriluzhou.JinRiluzhouVideoActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsDetailActivity;
import com.bririvo.luzhounews.mall.MallDetailActivity;
import com.bririvo.luzhounews.mall.MallGoodsDetailActivity;
import com.bririvo.luzhounews.mall.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My favourites: the kept news, merchants and goods, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
	}

	/**
	 * The news list has a head view, so its adapter is a HeaderViewListAdapter; the wrapped
	 * adapter counts and draws only data rows, so index 0 here is the first kept item.
	 */
	private static ListAdapter rows(MyCollectActivity kept, int list) {
		return ((HeaderViewListAdapter) ((ListView) kept.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	/** The screen and the extra it opens for the row at this place of the list. */
	private static String open(MyCollectActivity kept, int list, int row, String extra) {
		((ListView) kept.findViewById(list)).performItemClick(null, row + 1, 0);
		// The click just before used row + 1 because position 0 is the list's head view; this
		// reads the intent it started.
		Intent intent = shadowOf(kept).getNextStartedActivity();
		// Drops everything up to the last dot of the class name and adds the extra, so a news row
		// gives "NewsDetailActivity 11".
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra(extra);
	}

	/**
	 * Goes the way a user would: the lin_person_4 click starts the favourites screen, and that
	 * same intent builds it.
	 */
	private static MyCollectActivity openFromTheHub() {
		PersonCenterDetailActivity hub = Robolectric.buildActivity(PersonCenterDetailActivity.class).setup().get();
		hub.findViewById(R.id.lin_person_4).performClick();
		return Robolectric.buildActivity(MyCollectActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
	}

	@Test
	public void keptNewsPicturesVideosAndAdvertsOpenTheirScreens() throws Exception {
		HuiData.login(0);
		HuiData.table("news", row("id", "11", "type", "html", "title", "Bridge opens", "thumb", "n/11.png"),
				row("id", "12", "type", "photo", "title", "River photos", "thumb", ""),
				row("id", "13", "type", "video", "title", "Festival video", "thumb", "n/13.png"));
		HuiData.table("advert", row("identity", "4", "title", "Food fair", "image", "ad/4.png"));
		HuiData.table("merchantinfo", row("identity", "8", "type", "J", "title", "Half price", "image", "j8.png"));
		// User 7 keeps five items and user 8 one. Only four are expected: the type 1 favourite for
		// infoid 8 matches a merchantinfo row, not an advert, so it does not show, and user 8's
		// row stays out. The rest come newest first: advert 4 (05-04), video 13 (05-03), photos 12
		// (05-02), article 11 (05-01).
		HuiData.table("favorite", row("userid", "7", "type", "1", "infoid", "4", "create_date", "2026-05-04"),
				row("userid", "7", "type", "2", "infoid", "13", "create_date", "2026-05-03"),
				row("userid", "7", "type", "1", "infoid", "8", "create_date", "2026-05-03"),
				row("userid", "8", "type", "2", "infoid", "11", "create_date", "2026-05-03"),
				row("userid", "7", "type", "2", "infoid", "12", "create_date", "2026-05-02"),
				row("userid", "7", "type", "2", "infoid", "11", "create_date", "2026-05-01"));
		MyCollectActivity kept = openFromTheHub();
		ListAdapter news = rows(kept, R.id.listview_collection_news);
		Screens.until(() -> news.getCount() == 4);
		// Adverts and news share one list; each row shows its title and 收藏时间 with the create_date.
		assertEquals("Food fair\n收藏时间:2026-05-04\n", Screens.texts(news.getView(0, null, null)));
		assertEquals("Bridge opens\n收藏时间:2026-05-01\n", Screens.texts(news.getView(3, null, null)));
		int list = R.id.listview_collection_news;
		// Each kind opens its own screen: the advert by identity, and a video, photo set or html
		// article by id.
		assertEquals(AdvertisementDetailActivity.class.getSimpleName() + " 4", open(kept, list, 0, "identity"));
		assertEquals(JinRiluzhouVideoActivity.class.getSimpleName() + " 13", open(kept, list, 1, "id"));
		assertEquals(JinRiImagePrivateActivity.class.getSimpleName() + " 12", open(kept, list, 2, "id"));
		assertEquals(NewsDetailActivity.class.getSimpleName() + " 11", open(kept, list, 3, "id"));
	}

	@Test
	public void merchantsAndGoodsKeptOnTheirScreensShowAndOpenThem() throws Exception {
		Shop.empty();
		Shop.merchantWithGoods();
		Shop.login();
		MallDetailActivity merchant = Shop.open(MallDetailActivity.class, Shop.extras("identity", "1", "push", false));
		// Waits for the merchant page to load its title from the server before the keep tap.
		Screens.until(() -> "River Hotpot".equals(((TextView) merchant.findViewById(R.id.tv_mall_detail_title)).getText().toString()));
		merchant.findViewById(R.id.tv_collection).performClick();
		Screens.untilToast("收藏成功!");
		MallGoodsDetailActivity goods = Shop.open(MallGoodsDetailActivity.class, Shop.extras("identity", "5", "type", 1, "push", false));
		Screens.until(() -> "Hotpot for two".equals(((TextView) goods.findViewById(R.id.tv_mall_detail_title)).getText().toString()));
		// The merchant's 收藏成功! is still the latest toast and would end the next wait at once, so
		// the recorded toasts are cleared.
		ShadowToast.reset();
		goods.findViewById(R.id.tv_collection).performClick();
		Screens.untilToast("收藏成功!");

		// Opened only after both keeps, so its lists load them from the server.
		MyCollectActivity kept = openFromTheHub();
		kept.findViewById(R.id.btn_merchant).performClick();
		ListView merchants = Shop.items(kept.findViewById(R.id.listview_collection_merchant), 1);
		// Adapter index 1 is the first data row, past the head. The dotall pattern cuts everything
		// after the first line, leaving only the name.
		assertEquals("River Hotpot\n", Screens.texts(merchants.getAdapter().getView(1, null, merchants)).replaceAll("(?s)\n.*", "\n"));
		Shop.tap(merchants, 0);
		// The merchant reopens by its identity and title.
		assertEquals("MallDetailActivity {identity=1, title=River Hotpot}", Shop.next(kept));
		kept.findViewById(R.id.btn_goods).performClick();
		ListView kepts = Shop.items(kept.findViewById(R.id.listview_collection_goods), 1);
		assertEquals("Hotpot for two\n", Screens.texts(kepts.getAdapter().getView(1, null, kepts)).replaceAll("(?s)\n.*", "\n"));
		Shop.tap(kepts, 0);
		// The goods item reopens by identity, title and type.
		assertEquals("MallGoodsDetailActivity {identity=5, title=Hotpot for two, type=1}", Shop.next(kept));
	}

	@Test
	public void withNobodyLoggedInTheServerAsksForALogin() throws Exception {
		MyCollectActivity kept = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// With no login stored, the only thing waited for is the 请先登录 toast; the list then holds
		// no rows.
		Screens.untilToast("请先登录");
		assertEquals(0, rows(kept, R.id.listview_collection_news).getCount());
	}
}
