/*
 * Drives the points-for-gifts screens against the in-process server, whose gift table setUp fills
 * with two gifts. The first test walks from the person centre to the gifts screen, checks the
 * rules page, moves to the list and opens the second gift. The second test opens a gift's detail
 * screen by identity and checks its fields.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.jifenhuanli.IntegralDetailActivity;
import com.bririvo.luzhounews.jifenhuanli.IntegralRitualActivity;
import com.bririvo.luzhounews.jifenhuanli.JifenDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gifts for points: the list, and one gift. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		// Mug (200 points, one picture) and Map (50 points, no pictures) give both tests known
		// values.
		HuiData.table("gift", row("identity", "3", "title", "Mug", "integral", "200", "image", "", "create_date", "2026-05-01", "mydescribe",
				"A mug", "imagelist", HuiData.images("gift/3.png")),
				row("identity", "4", "title", "Map", "integral", "50", "image", "", "create_date", "2026-05-02", "mydescribe", "A map",
						"imagelist", HuiData.images()));
	}

	@Test
	public void giftListOpensAGiftWithItsDescription() throws Exception {
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		centre.findViewById(R.id.lin_person_3).performClick();
		IntegralRitualActivity gifts = Robolectric.buildActivity(IntegralRitualActivity.class, shadowOf(centre).getNextStartedActivity())
				.setup().get();
		WebView rules = (WebView) gifts.findViewById(R.id.web_rule);
		// The rules text arrives asynchronously, so the test waits until the web view has received
		// data.
		Screens.until(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>分享新闻、发表评论可获得积分，积分可兑换礼品。</p>", shadowOf(rules).getLastLoadDataWithBaseURL().data);
		// After this button press the test reads the gift list.
		gifts.findViewById(R.id.btn_ritual).performClick();
		ListView list = ((PullToRefreshListView) gifts.findViewById(R.id.listview_ritual)).getRefreshableView();
		// Position 1 renders Mug and position 2 opens Map, so the count must pass 3 before both
		// rows can be checked.
		Screens.until(() -> list.getAdapter().getCount() > 3);
		assertEquals("Mug\n需200积分\n", Screens.texts(list.getAdapter().getView(1, null, list)));
		list.performItemClick(null, 2, 0);
		Intent opened = shadowOf(gifts).getNextStartedActivity();
		// The detail screen receives the gift's identity, 4 for Map, as an extra.
		assertEquals("4", opened.getStringExtra("identity"));
		IntegralDetailActivity gift = Robolectric.buildActivity(IntegralDetailActivity.class, opened).setup().get();
		WebView web = (WebView) gift.findViewById(R.id.web_integral_detail);
		Screens.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The detail web view's data is the gift's description as it stands.
		assertEquals("A map", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void giftDetailShowsTitleTimeTextAndPictures() throws Exception {
		JifenDetailActivity gift = Robolectric.buildActivity(JifenDetailActivity.class, new Intent().putExtra("identity", "3")).setup().get();
		TextView title = (TextView) gift.findViewById(R.id.jifen_detail_tv_title);
		// The fields fill once the reply arrives, so the test waits for the title first.
		Screens.until(() -> title.getText().length() > 0);
		assertEquals("Mug", title.getText().toString());
		assertEquals("2026-05-01", ((TextView) gift.findViewById(R.id.jifen_detail_tv_time)).getText().toString());
		assertEquals("A mug", ((TextView) gift.findViewById(R.id.jifen_detail_tv_content)).getText().toString());
		// The single picture in Mug's imagelist gives one list row.
		assertEquals(1, ((ListView) gift.findViewById(R.id.jifen_detail_lv)).getAdapter().getCount());
	}
}
