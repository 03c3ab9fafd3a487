/*
 * Exercises the mall's rush-buy list, questionnaire list and web screens under Robolectric against
 * the test API server, whose tables setUp empties before each test fills them through Shop.row.
 * Screens are started with Shop.open or an ActivityController. Their lists are read with
 * Shop.items and Shop.item, and the screens they start are checked by class and extras through
 * Shop.next. The questionnaire page is also fetched over HTTP, to check the page the server itself
 * renders.
 */
package com.bririvo.luzhounews.mall;

import static com.bririvo.luzhounews.Screens.text;
import static com.bririvo.luzhounews.mall.Shop.extras;
import static com.bririvo.luzhounews.mall.Shop.next;
import static com.bririvo.luzhounews.mall.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rush-buy offers, questionnaires and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class MallOffersTest {

	@Before
	public void setUp() throws Exception {
		Shop.empty();
		Shop.merchantWithGoods();
		// The description is escaped twice. The advert screen is expected to unescape it once, so
		// "&amp;amp;" reaches the WebView as "&amp;" (see the last test).
		row("mall_advert", "identity", "4", "place", "second", "title", "Food fair", "thumbnail", "ad4.png", "url", "http://127.0.0.1:18080/fair",
				"description", "&lt;p&gt;Fair &amp;amp; fun&lt;/p&gt;");
	}

	@Test
	public void rushBuyListsTheOffersWithTheirCountdownAndBeginTime() throws Exception {
		// Both times use the text format of the spree table's begintime and endtime. The first
		// offer has begun now and ends 7200000 ms, two hours, later.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String inTwoHours = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200000));
		row("goods", "identity", "6", "merchant_identity", "1", "title", "Roses", "thumbnail", "g6.png", "current_price", "99", "cost_price", "200");
		// Stock 4 with 1 sold is shown as 25.0% bought: 1 / 4 = 0.25.
		row("spree", "identity", "3", "product_identity", "5", "spree_price", "49", "begintime", now, "endtime", inTwoHours, "stock", "4", "sold", "1");
		// A begin time far ahead keeps this offer not started whenever the test runs.
		row("spree", "identity", "4", "product_identity", "6", "spree_price", "50", "begintime", "2099-01-01 10:00:00",
				"endtime", "2099-01-01 22:00:00", "stock", "4", "sold", "0");
		ActivityController<MallDiscountListActivity> screen = Robolectric.buildActivity(MallDiscountListActivity.class,
				new Intent().putExtras(extras("title", "在线抢优惠", "push", false))).setup();
		MallDiscountListActivity offers = screen.get();
		ListView list = Shop.items(offers.findViewById(R.id.listview_mall_discount), 2);
		// The discount is the spree price over the cost price: 49 / 140 = 0.35 shows as 3.5 here,
		// and 50 / 200 as 2.5 on the next row.
		assertEquals("Hotpot for two\n￥49\n￥140\n3.5折\n抢购\n现已抢购25.0%\n", Shop.item(list, 0));
		assertEquals("Roses\n￥50\n￥200\n2.5折\n抢购\n抢购还未开启\n", Shop.item(list, 1));
		// With the first offer ending just under two hours from now, the hour digits read 0 and 1,
		// and the time view holds the same text as now.
		assertEquals(now + " 01", text(offers, R.id.tv_malldiscount_time) + " " + text(offers, R.id.tv_hour_1) + text(offers, R.id.tv_hour_2));
		Shop.tap(list, 1);
		// Tapping an offer that has not begun opens a dialog with its begin time instead of a new
		// screen.
		assertEquals("2099-01-01 10:00:00", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_begintime)).getText().toString());
		Shop.tap(list, 0);
		// A running offer opens the goods detail with type 2 and the spree identity next to the
		// goods identity.
		assertEquals("MallGoodsDetailActivity {identity=5, push=false, spree_identity=3, type=2}", next(offers));
		// The advert bar shows only after its data has loaded, so the test waits before clicking
		// the image.
		Screens.until(() -> offers.findViewById(R.id.rlin_advertisement).getVisibility() == View.VISIBLE);
		offers.findViewById(R.id.img_advertisement).performClick();
		assertEquals("MallWebActivty {title=Food fair, url=http://127.0.0.1:18080/fair}", next(offers));
		// the countdown stops with the screen
		String second = text(offers, R.id.tv_second_2);
		// Destroying the screen stops its countdown; otherwise two idle seconds on the main looper
		// would change the seconds digit.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(second, text(offers, R.id.tv_second_2));
	}

	@Test
	public void questionnairesOfAThemeOpenTheirPageForTheSignedInUser() throws Exception {
		row("questionnaire", "identity", "2", "themeid", "1", "title", "Bus survey", "thumbnail", "q2.png", "dwtitle", "Transport office",
				"count", "128", "pint", "5", "EHDTime", "2099-12-31", "description", "Which bus do you take?");
		// This row has another theme, so a list opened for theme 1 is expected to hold only the
		// first row.
		row("questionnaire", "identity", "3", "themeid", "2", "title", "Other theme");
		MallVoteListActivity votes = Shop.open(MallVoteListActivity.class, extras("title", "Votes", "identity", "1"));
		ListView list = Shop.items(votes.findViewById(R.id.listview_mall_vote), 1);
		assertEquals("Bus survey\nTransport office\n共128人投票\n投票送5积分\n投票截止时间:2099-12-31\n", Shop.item(list, 0));
		Shop.tap(list, 0);
		// Without a signed-in user the tap leads to the login screen, not the questionnaire.
		assertEquals("CheckLoginActivity {}", next(votes));
		Shop.login();
		Shop.tap(list, 0);
		assertEquals("MallVoteWebActivty {identity=2, push=false, title=Bus survey}", next(votes));
		MallVoteWebActivty page = Shop.open(MallVoteWebActivty.class, extras("identity", "2", "push", false, "title", "Bus survey"));
		String url = shadowOf((WebView) page.findViewById(R.id.web_mall)).getLastLoadedUrl();
		// The loaded URL carries the questionnaire identity and the token tk7 that Shop.login
		// stored.
		assertEquals("http://127.0.0.1:18080/index.php/Client/Questionnaire/questionHtml/identity/2/token/tk7/version/1.2", url);
		String shown = fetch(url);
		// (?s) lets .* cross the body's line breaks, and the message argument prints the whole
		// response when the match fails.
		assertTrue(shown, shown.matches("(?s)text/html; charset=utf-8 .*<title>Bus survey</title>.*Which bus do you take\\?.*"));
		// An identity with no questionnaire still gets an HTML page, titled as not found.
		assertTrue(fetch(url.replace("/identity/2/", "/identity/9/")).contains("<title>问卷不存在</title>"));
	}

	/** The content type and text of the page at the url. */
	private static String fetch(String url) throws Exception {
		URLConnection page = new URL(url).openConnection();
		// The content type, one space, then the body decoded as UTF-8, so both can be matched in
		// one string.
		return page.getContentType() + " " + new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void webPagesShowTheirUrlAndTheAdvertItsText() throws Exception {
		MallWebActivty web = Shop.open(MallWebActivty.class, extras("title", "Fair", "url", "http://127.0.0.1:18080/fair"));
		assertEquals("Fair http://127.0.0.1:18080/fair", text(web, R.id.top_tv_title) + " "
				+ shadowOf((WebView) web.findViewById(R.id.web_mall)).getLastLoadedUrl());
		MallAdvertisementActivity ad = Shop.open(MallAdvertisementActivity.class, extras("identity", "4", "push", false));
		// The advert screen loads advert 4 by identity, so its title appears only after that load.
		Screens.until(() -> text(ad, R.id.top_tv_title).equals("Food fair"));
		assertEquals("<p>Fair &amp; fun</p>", shadowOf((WebView) ad.findViewById(R.id.web_mall)).getLastLoadDataWithBaseURL().data);
		// An identity with no advert row ends in a toast instead of a page.
		Shop.open(MallAdvertisementActivity.class, extras("identity", "99", "push", false));
		Screens.untilToast("广告不存在");
	}
}
