/*
 * Drives the merchant, pushed-merchant, event and offer detail screens of hui live under
 * Robolectric against the local ApiServer. setUp calls Screens.server and then refills three
 * tables: one merchant row with one image, one comment on it, and one offer tied to that merchant.
 * Every test therefore starts from the same rows. The helpers build a screen from an intent and
 * wait for its first server data to show before the test clicks. Signed-in tests call
 * HuiData.login first, while the logged-out tests skip it and check that the screen refuses the
 * action or redirects.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.luzhounews.huishenghuo.BusinessesDetailActivity;
import com.bririvo.luzhounews.huishenghuo.DiscountDetailActivity;
import com.bririvo.luzhounews.huishenghuo.HuodongxqActivity;
import com.bririvo.luzhounews.huishenghuo.SJshangpinAction;
import com.bririvo.luzhounews.huishenghuo.ShangjiahuidetailActivity;
import com.bririvo.luzhounews.huishenghuo.YouhuixinxiActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/** The detail screens of hui live: a merchant, an event and an offer. */
@RunWith(RobolectricTestRunner.class)
public class HuiDetailsTest {

	@Before
	public void setUp() throws Exception {
		// Runs first so the server is up before its tables are replaced below.
		Screens.server();
		// The merchant row: identity 501 is the id every merchant and event test passes, and its
		// mydescribe markup is what the web views are expected to load. Its image list holds one
		// entry, so the advert pager's count is 1.
		HuiData.table("catering", row("identity", "501", "class_identity", "51", "title", "Noodle house", "image", "", "create_date",
				"2026-04-01", "nohtml", "Old shop", "tel", "0830-1", "mydescribe", "<p>Old shop</p>", "address", "Bell St 2", "email",
				"n@x.example", "httpurl", "http://n.example", "imagelist", HuiData.images("hui/1.png")));
		// One comment on merchant 501; the logged-out rating test counts on this table still
		// holding exactly this single row.
		HuiData.table("catering_comment", row("list_identity", "501", "username", "Zhang", "point", "5", "comment", "Tasty",
				"setup_date", "2026-04-02"));
		// An offer, identity 5012, under merchant 501 with an empty image list; offer() sends this
		// id and the favorite row is checked against it.
		HuiData.table("merchantinfo", row("identity", "5012", "merchant_identity", "501", "type", "J", "title", "Save 10", "image", "",
				"nohtml", "Dine in", "tel", "", "mydescribe", "Save 10 on 50", "imagelist", HuiData.images()));
	}

	/**
	 * Returns the HTML last handed to the web view with this id through loadDataWithBaseURL, as
	 * recorded by Robolectric's WebView shadow.
	 */
	private static String web(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Opens merchant 501 and waits until its comment list has a row, so the comments fetched from
	 * the server are on screen before the test reads or clicks.
	 */
	private static BusinessesDetailActivity merchant() throws InterruptedException {
		BusinessesDetailActivity detail = Robolectric.buildActivity(BusinessesDetailActivity.class,
				new Intent().putExtra("identity", "501").putExtra("title", "Noodle house")).setup().get();
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.lin_businesses_item);
		Screens.until(() -> comments.getChildCount() > 0);
		return detail;
	}

	/**
	 * Opens the rating dialog from the comment button, sets four stars and the text, then
	 * confirms. The dialog is taken as the latest one Robolectric recorded, which is the one this
	 * click opened.
	 */
	private static void rate(BusinessesDetailActivity detail, String text) {
		detail.findViewById(R.id.lin_business_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingbar_businesses_dialog)).setRating(4);
		((EditText) dialog.findViewById(R.id.edit_businesses_content)).setText(text);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Signed in, the screen shows the seeded comment, the description markup and the single
	 * advert. The goods button carries the merchant id. After a rating, a reopened screen lists
	 * the new comment first, under the signed-in user's full name and with the four stars set in
	 * rate.
	 */
	@Test
	public void merchantShowsItsInfoAndCommentsAndTakesARating() throws Exception {
		HuiData.login(0);
		BusinessesDetailActivity detail = merchant();
		assertEquals("Zhang\n2026-04-02\nTasty\n", Screens.texts(detail.findViewById(R.id.lin_businesses_item)));
		assertEquals("<p>Old shop</p>", web(detail, R.id.web_businesses_detail));
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.adv_pager)).getAdapter().getCount());
		// The goods button starts SJshangpinAction with the merchant id under the key id, not
		// identity as the detail screen itself receives it.
		detail.findViewById(R.id.btn_businesses_center).performClick();
		Intent goods = shadowOf(detail).getNextStartedActivity();
		assertEquals(SJshangpinAction.class.getName(), goods.getComponent().getClassName());
		assertEquals("501", goods.getStringExtra("id"));
		rate(detail, "Good broth");
		Screens.untilToast("评价成功");
		// A fresh screen is built to load the comments again; the new comment is expected at index
		// 0, ahead of the seeded one.
		LinearLayout comments = (LinearLayout) merchant().findViewById(R.id.lin_businesses_item);
		assertEquals("李四", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_businesses_username)).getText().toString());
		assertEquals(4f, ((RatingBar) comments.getChildAt(0).findViewById(R.id.ratingbar_businesses)).getRating(), 0);
	}

	@Test
	public void ratingWhileNobodyIsLoggedInIsRefused() throws Exception {
		// Without HuiData.login the rating is refused with a toast, and the comment table keeps
		// only its one seeded row.
		rate(merchant(), "Good broth");
		Screens.untilToast("请先登录");
		assertEquals(1, ApiServer.table("catering_comment").size());
	}

	/**
	 * The pushed merchant screen receives its id under id; the address and phone come from
	 * merchant 501's row.
	 */
	@Test
	public void pushedMerchantShowsItsContactsAndOpensItsOffers() throws Exception {
		ShangjiahuidetailActivity detail = Robolectric.buildActivity(ShangjiahuidetailActivity.class,
				new Intent().putExtra("id", "501").putExtra("title", "商家惠详情")).setup().get();
		TextView address = (TextView) detail.findViewById(R.id.address);
		Screens.until(() -> address.getText().length() > 0);
		assertEquals("Bell St 2", address.getText().toString());
		assertEquals("0830-1", ((TextView) detail.findViewById(R.id.phone)).getText().toString());
		((RadioGroup) detail.findViewById(R.id.rg)).check(R.id.privlege_info);
		// Checking the offers radio button alone starts the offer list for the same id; no click
		// is needed.
		Intent offers = shadowOf(detail).getNextStartedActivity();
		assertEquals(YouhuixinxiActivity.class.getName(), offers.getComponent().getClassName());
		assertEquals("501", offers.getStringExtra("id"));
	}

	/**
	 * Opens merchant 501 as an event of type Z and waits until the time text is filled, which
	 * shows the server's answer has been applied.
	 */
	private static HuodongxqActivity event() throws InterruptedException {
		HuodongxqActivity event = Robolectric.buildActivity(HuodongxqActivity.class,
				new Intent().putExtra("title", "专题惠详情").putExtra("type", "Z").putExtra("id", "501")).setup().get();
		TextView time = (TextView) event.findViewById(R.id.time);
		Screens.until(() -> time.getText().length() > 0);
		return event;
	}

	@Test
	public void eventShowsItsTextAndItsShareEarnsPoints() throws Exception {
		// A user with 0 points shares and ends with 5. The row login returns is read again after
		// the share, and the server's change is expected to appear in it.
		Map<String, Object> user = HuiData.login(0);
		HuodongxqActivity event = event();
		// The date is shown behind a fixed prefix taken from the row's create_date.
		assertEquals("发布时间:2026-04-01", ((TextView) event.findViewById(R.id.time)).getText().toString());
		assertEquals("<p>Old shop</p>", web(event, R.id.content));
		event.findViewById(R.id.share_one).performClick();
		Screens.untilToast("分享成功,积分+5");
		assertEquals(5, user.get("integral"));
	}

	@Test
	public void eventShareWhileNobodyIsLoggedInAsksToLogIn() throws Exception {
		// Logged out, the share asks in an alert dialog instead of earning points; only part of
		// its message is matched.
		event().findViewById(R.id.share_one).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您还没有登录"));
	}

	/**
	 * Builds the offer screen straight from an intent carrying offer 5012's id, title and
	 * description and an empty image list, without going through a merchant.
	 */
	private static DiscountDetailActivity offer() {
		return Robolectric.buildActivity(DiscountDetailActivity.class, new Intent().putExtra("id", "5012").putExtra("title", "Save 10")
				.putExtra("web", "Save 10 on 50").putExtra("imagelist", "")).setup().get();
	}

	/**
	 * Keeping the offer writes a favorite row whose infoid is the offer id. The favorite table is
	 * read at index 0, so it has to start empty in this test.
	 */
	@Test
	public void offerIsKeptForTheUser() throws Exception {
		HuiData.login(0);
		DiscountDetailActivity offer = offer();
		assertEquals("Save 10 on 50", web(offer, R.id.web_discount_detail));
		offer.findViewById(R.id.lin_discount).performClick();
		Screens.untilToast("领取成功!");
		assertEquals("5012", ApiServer.table("favorite").get(0).get("infoid"));
	}

	@Test
	public void keepingAnOfferWhileNobodyIsLoggedInOpensTheLogin() throws Exception {
		// Logged out, keeping the offer starts the login screen instead of writing a favorite.
		DiscountDetailActivity offer = offer();
		offer.findViewById(R.id.lin_discount).performClick();
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(offer));
	}
}
