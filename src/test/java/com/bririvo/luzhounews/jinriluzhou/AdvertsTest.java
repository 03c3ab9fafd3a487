/*
 * Checks the four advert screens against one seeded advert row, identity 50, and in one test an
 * adposition row, identity 60. Detail screens are built with the identity extra and push false.
 * open waits until the advert title text is filled before the top title, the time and the HTML
 * handed to the web view are read. Comments post only after News.login, and a reopened screen that
 * lists Li Lei first shows the new comment came back from the server.
 */
package com.bririvo.luzhounews.jinriluzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.geren.MyCollectActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.mall.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The advert screens, each started with the extras its opener passes. */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		News.clear();
		// The images field holds two comma-separated paths, which become the two pager pages in
		// the last test.
		ApiServer.table("advert").add(Screens.row("identity", "50", "catid", "34", "opentype", "indata", "title", "Lantern fair",
				"create_date", "2015-02-01", "image", "ad/50.png", "mydescribe", "<p>Fair</p>", "url", "http://127.0.0.1:18080/Uploads/ad/50.html",
				"images", "ad/50a.png,ad/50b.png"));
	}

	/** The screen as the news list's or the home screen's advert opens it, once loaded. */
	private static <T extends Activity> T open(Class<T> screen, String identity) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, new Intent().putExtra("identity", identity).putExtra("push", false)).setup().get();
		TextView title = activity.findViewById(R.id.tv_adver_title);
		// A non-empty advert title is taken as the sign that the screen's data has arrived.
		Screens.until(() -> title.length() > 0);
		return activity;
	}

	private static String shown(Activity screen) {
		// Joins the top title, then the time, then the data string last loaded into the web view.
		return Screens.texts(screen.findViewById(R.id.top_tv_title)) + Screens.texts(screen.findViewById(R.id.tv_adver_time))
				+ shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void anAdvertShowsItsTextAndTakesASignedInUsersComment() throws Exception {
		AdvertisementDetailActivity ad = open(AdvertisementDetailActivity.class, "50");
		assertEquals("Lantern fair\n2015-02-01\n<p>Fair</p>", shown(ad));
		assertEquals("http://127.0.0.1:18080/Uploads/ad/50.png", ad.findViewById(R.id.img_adver).getTag());
		ad.findViewById(R.id.top_btn_share).performClick();
		// Sharing while signed out starts the login screen instead.
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(ad));
		News.login();
		News.postComment(ad, "Going tonight");
		News.keepAndShare(ad);
		// substring(0, 7) keeps "Li Lei\n", the commenter's name only, leaving out the time and
		// text after it.
		assertEquals("Li Lei\n", News.firstComment(open(AdvertisementDetailActivity.class, "50")).substring(0, 7));
	}

	@Test
	public void aHomeAdvertShowsItsTextAndCommentsAndOpensFromTheFavourites() throws Exception {
		ApiServer.table("adposition").add(Screens.row("identity", "60", "title", "Food festival", "thumbnail", "ad/60.png",
				"opentype", "indata", "setup_date", "2015-04-01", "description", "<p>Food</p>"));
		// Comment id 1 is stamped 10:(10 + 1) = 10:11, the time asserted below.
		News.comment("60", 1, "Zhang San", "Yummy");
		HomeAdvertisementDetailActivity ad = open(HomeAdvertisementDetailActivity.class, "60");
		assertEquals("Food festival\n2015-04-01\n<p>Food</p>", shown(ad));
		assertEquals("Zhang San\n2015-03-02 10:11\nYummy\n", News.firstComment(ad));
		News.login();
		News.postComment(ad, "Count me in");
		assertEquals("Li Lei\n", News.firstComment(open(HomeAdvertisementDetailActivity.class, "60")).substring(0, 7));
		News.keepAndShare(ad);
		MyCollectActivity kept = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		Shop.tap(Shop.items(kept.findViewById(R.id.listview_collection_news), 1), 0);
		// The kept home advert opens as AdvertisementDetailActivity with identity 60, so the plain
		// advert screen must also show the adposition row, as the next lines check.
		assertEquals("AdvertisementDetailActivity {identity=60}", Shop.next(kept));
		AdvertisementDetailActivity asAdvert = open(AdvertisementDetailActivity.class, "60");
		assertEquals("Food festival\n2015-04-01\n<p>Food</p>", shown(asAdvert));
		// The comment posted on the home advert screen also lists here, so both screens read
		// comments by identity 60.
		assertEquals("Li Lei\n", News.firstComment(asAdvert).substring(0, 7));
	}

	@Test
	public void anAdvertsPicturesFillThePagerAndAnAdvertPageKeepsItsLinks() throws Exception {
		GuanggaoDetailActivity pictures = Robolectric.buildActivity(GuanggaoDetailActivity.class, new Intent().putExtra("identity", "50")).setup().get();
		ViewPager pager = pictures.findViewById(R.id.adv_pager);
		// A set adapter is taken as the sign that the pictures have loaded.
		Screens.until(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Lantern fair\n2015-02-01\n<p>Fair</p>\n", Screens.texts(pictures.findViewById(R.id.guanggao_detail_tv_title))
				+ Screens.texts(pictures.findViewById(R.id.guanggao_detail_tv_time)) + Screens.texts(pictures.findViewById(R.id.guanggao_detail_tv_content)));

		// This screen takes its title and url straight from the extras, with no server lookup.
		AdvertisementWebActivty page = Robolectric.buildActivity(AdvertisementWebActivty.class, new Intent().putExtra("push", false)
				.putExtra("title", "Lantern fair").putExtra("url", "http://127.0.0.1:18080/Uploads/ad/50.html")).setup().get();
		WebView web = page.findViewById(R.id.web_mall);
		assertEquals("Lantern fair\nhttp://127.0.0.1:18080/Uploads/ad/50.html", Screens.texts(page.findViewById(R.id.top_tv_title)) + shadowOf(web).getLastLoadedUrl());
		// The client returns true and loads the followed link itself in the same web view, as the
		// next line shows.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/Uploads/ad/51.html"));
		assertEquals("http://127.0.0.1:18080/Uploads/ad/51.html", shadowOf(web).getLastLoadedUrl());
	}
}
