/*
 * Drives TodayLuZhouActivity under Robolectric against the local API server. Each test seeds
 * server tables and news rows, builds the activity, waits for its lists to fill, then taps items
 * and checks which screen the started intent names. The activity's private fields and its pager
 * adapter's views field are read by reflection, so renaming them breaks these tests. The second
 * test stops the server only after every tab has shown its more button, so that each later more
 * request fails.
 */
package com.bririvo.luzhounews.jinriluzhou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

/** Today: headline news, pictures and videos, each item opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class TodayLuZhouActivityTest {
	/**
	 * Set by each test before opened is called, because opened reads the next started activity
	 * from it.
	 */
	private TodayLuZhouActivity today;

	@Before
	public void setUp() throws Exception {
		// Starts the replacement server and empties news rows, so counts such as 10 and 12 below
		// depend only on what each test seeds.
		Screens.server();
		News.clear();
	}

	/**
	 * Taps an item and describes what it started as the short class name plus the id extra, or the
	 * identity extra when id is absent. For example, headline 12 gives
	 * ".jinriluzhou.NewsDetailActivity 12". If the tap started nothing, the intent is null and
	 * this throws.
	 */
	private String opened(View item) {
		item.performClick();
		Intent intent = shadowOf(today).getNextStartedActivity();
		String id = intent.hasExtra("id") ? intent.getStringExtra("id") : intent.getStringExtra("identity");
		return intent.getComponent().getShortClassName() + " " + id;
	}

	@Test
	public void headlinesPicturesAndVideosListTheirItemsAndOpenThem() throws Exception {
		// Twelve headlines in category 34, of which only id 3 is a video, so the video tab later
		// lists exactly one item.
		for (int id = 1; id <= 12; id++) {
			News.news(id, "34", id == 3 ? "video" : "html");
		}
		ApiServer.table("advert").add(Screens.row("identity", "50", "catid", "34", "title", "Lantern fair", "image", "ad/50.png"));
		ApiServer.table("imagelist").add(Screens.row("id", "4", "type", "list", "title", "Old town", "nohtml", "", "thumb", "image/4.png"));
		ApiServer.table("imagelist").add(Screens.row("id", "2", "type", "photo", "title", "Longan grove", "nohtml", "", "thumb", ""));

		today = Robolectric.buildActivity(TodayLuZhouActivity.class).setup().get();
		LinearLayout headlines = ReflectionHelpers.getField(today, "lin_headlines_item");
		// The first page shows 10 of the 12 headlines. The more button fetches the remaining 2 and
		// then hides, since nothing is left.
		Screens.until(() -> headlines.getChildCount() == 10);
		assertEquals("News 1\nSummary 1\n", Screens.texts(headlines.getChildAt(0)));
		View more = ReflectionHelpers.getField(today, "btn_headlines_more");
		more.performClick();
		Screens.until(() -> headlines.getChildCount() == 12);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(".jinriluzhou.NewsDetailActivity 12", opened(headlines.getChildAt(11)));
		ViewPager ads = ReflectionHelpers.getField(today, "viewpage_advertisement_headlines");
		// The advert pages are taken from the adapter's views list because the pager itself does
		// not hand them out.
		List<View> adViews = ReflectionHelpers.getField(ads.getAdapter(), "views");
		assertEquals(".jinriluzhou.AdvertisementDetailActivity 50", opened(adViews.get(0)));

		today.findViewById(R.id.btn_image).performClick();
		LinearLayout pictures = ReflectionHelpers.getField(today, "lin_image_item");
		Screens.until(() -> pictures.getChildCount() == 2);
		// The thumb path is prefixed with the server's Uploads URL and kept as the image view's
		// tag.
		assertEquals("http://127.0.0.1:18080/Uploads/image/4.png", pictures.getChildAt(0).findViewById(R.id.jinriluzhou_item_img).getTag());
		assertEquals(".jinriluzhou.JinRiImageActivity 4", opened(pictures.getChildAt(0)));
		// Type list opens JinRiImageActivity, while type photo opens JinRiImagePrivateActivity.
		assertEquals(".jinriluzhou.JinRiImagePrivateActivity 2", opened(pictures.getChildAt(1)));

		today.findViewById(R.id.btn_video).performClick();
		LinearLayout videos = ReflectionHelpers.getField(today, "lin_video_item");
		Screens.until(() -> videos.getChildCount() == 1);
		assertEquals("News 3\nSummary 3\n", Screens.texts(videos.getChildAt(0)));
		assertEquals(".jinriluzhou.JinRiluzhouVideoActivity 3", opened(videos.getChildAt(0)));
	}

	@Test
	public void aMorePageThatFailsOnAnyTabShowsItsMoreButtonAgain() throws Exception {
		// Eleven rows for every source, one more than a page of ten, so every tab gets a more
		// button.
		for (int id = 1; id <= 11; id++) {
			News.news(id, "34", "html");
			News.news(20 + id, "35", "html");
			News.news(40 + id, "36", "video");
			ApiServer.table("imagelist").add(Screens.row("id", String.valueOf(id), "type", "list", "title", "Set " + id, "nohtml", "", "thumb", ""));
		}
		today = Robolectric.buildActivity(TodayLuZhouActivity.class).setup().get();
		String[] tabs = { "headlines", "prefectures", "community", "image", "video" };
		for (int i = 0; i < tabs.length; i++) {
			if (i > 0) {
				// The first tab is already shown when the activity opens, so only the other tabs
				// are tapped.
				ReflectionHelpers.<View>getField(today, "btn_" + tabs[i]).performClick();
			}
			View more = ReflectionHelpers.getField(today, "btn_" + tabs[i] + "_more");
			Screens.until(() -> more.getVisibility() == View.VISIBLE);
		}
		// With the server stopped, each more request fails. A rise in the toast count marks the
		// failure, after which the button must be visible again.
		ApiServer.stop();
		for (String tab : tabs) {
			View more = ReflectionHelpers.getField(today, "btn_" + tab + "_more");
			int toasts = ShadowToast.shownToastCount();
			more.performClick();
			Screens.until(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(tab, View.VISIBLE, more.getVisibility());
		}
	}
}
