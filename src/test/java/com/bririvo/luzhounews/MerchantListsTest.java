/*
 * Drives a merchant's goods and offers screens against the in-process server that Screens.server
 * starts, with three merchantinfo rows put in before each test: a goods row (type G) and an offer
 * row (type J) for merchant 501, and an offer for merchant 502. Each test opens a list screen with
 * the extra id 501, waits through list for server rows, then checks what row 1 shows and the
 * intent a tap on it starts. The offer tests press the lingquan button on a row, once after
 * HuiData.login and once without it, and check the toasts or the login dialog that follow.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.luzhounews.huishenghuo.DiscountDetailActivity;
import com.bririvo.luzhounews.huishenghuo.GoodsDetailActivity;
import com.bririvo.luzhounews.huishenghuo.SJshangpinAction;
import com.bririvo.luzhounews.huishenghuo.YouhuixinxiActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A merchant's goods and offers, each opening its detail; an offer kept from the list. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListsTest {

	@Before
	public void setUp() throws Exception {
		// Runs first so each test starts from the server's seed data before its own rows go in.
		Screens.server();
		// Only 5011 and 5012 belong to merchant 501, and they differ in type, so each list showing
		// exactly one row proves it keeps to both the merchant and its own type.
		HuiData.table("merchantinfo", info("5011", "501", "G", "Dumplings"), info("5012", "501", "J", "Save 10"),
				info("5021", "502", "J", "Free night"));
	}

	/**
	 * nohtml becomes the title plus " note" and mydescribe wraps the title in <p>. The two images
	 * come back from the goods list as the imagelist extra "hui/a.png,hui/b.png".
	 */
	private static Map<String, Object> info(String id, String merchant, String type, String title) {
		return row("identity", id, "merchant_identity", merchant, "type", type, "title", title, "image", "", "nohtml", title + " note",
				"tel", "0830-2", "mydescribe", "<p>" + title + "</p>", "imagelist", HuiData.images("hui/a.png", "hui/b.png"));
	}

	/**
	 * Waits up to ten seconds, through Screens.until, for at least one server row past the head
	 * and foot, and fails the test on timeout.
	 */
	private static ListView list(android.app.Activity activity) throws InterruptedException {
		ListView lv = (ListView) activity.findViewById(R.id.sp_listview);
		// the list's own head and foot rows count too
		Screens.until(() -> lv.getAdapter().getCount() > 2);
		return lv;
	}

	@Test
	public void goodsListShowsTheMerchantsGoodsAndOpensOne() throws Exception {
		SJshangpinAction goods = Robolectric.buildActivity(SJshangpinAction.class, new Intent().putExtra("id", "501")).setup().get();
		ListView lv = list(goods);
		// Three is the head row, the single Dumplings row and the foot row; the offer 5012 and
		// merchant 502's row stay out.
		assertEquals(3, lv.getAdapter().getCount());
		// Position 1 is the first data row, after the head. The dial label 拨号 is stripped, so only
		// the title and its nohtml note are compared.
		assertEquals("Dumplings\nDumplings note\n", Screens.texts(lv.getAdapter().getView(1, null, lv)).replace("拨号\n", ""));
		// Position 1 again picks Dumplings; a null view is enough because the click goes to the
		// list's item listener.
		lv.performItemClick(null, 1, 0);
		Intent opened = shadowOf(goods).getNextStartedActivity();
		assertEquals("hui/a.png,hui/b.png", opened.getStringExtra("imagelist"));
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, opened).setup().get();
		assertEquals("Dumplings", ((TextView) detail.findViewById(R.id.top_tv_title)).getText().toString());
		// Robolectric's WebView shadow records the HTML given to loadDataWithBaseURL, here the
		// row's mydescribe unchanged.
		assertEquals("<p>Dumplings</p>", shadowOf((WebView) detail.findViewById(R.id.web_goods_detail)).getLastLoadDataWithBaseURL().data);
		// The phone bar starts a dial intent whose data is the row's tel value.
		detail.findViewById(R.id.lin_goods_phone).performClick();
		assertEquals("tel:0830-2", shadowOf(detail).getNextStartedActivity().getData().toString());
	}

	@Test
	public void offersListKeepsAnOfferOnceAndOpensOne() throws Exception {
		// Logged in before opening, so keeping an offer goes ahead instead of asking for a login.
		HuiData.login(0);
		YouhuixinxiActivity offers = Robolectric.buildActivity(YouhuixinxiActivity.class, new Intent().putExtra("id", "501")).setup().get();
		ListView lv = list(offers);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		// The first tap keeps offer 5012; waiting for the toast also lets the server's reply reach
		// the main looper.
		row.findViewById(R.id.lingquan).performClick();
		Screens.untilToast("收藏成功");
		// A second tap on the same row is refused, so an offer is kept only once.
		row.findViewById(R.id.lingquan).performClick();
		Screens.untilToast("亲,你已经领取过了");
		lv.performItemClick(null, 1, 0);
		Intent opened = shadowOf(offers).getNextStartedActivity();
		assertEquals(DiscountDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The detail receives the offer's identity as id and its mydescribe as web.
		assertEquals("5012", opened.getStringExtra("id"));
		assertEquals("<p>Save 10</p>", opened.getStringExtra("web"));
	}

	@Test
	public void keepingFromTheListWhileNobodyIsLoggedInAsksToLogIn() throws Exception {
		YouhuixinxiActivity offers = Robolectric.buildActivity(YouhuixinxiActivity.class, new Intent().putExtra("id", "501")).setup().get();
		ListView lv = list(offers);
		// Without a login the tap shows the dialog at once, so no wait comes before reading it.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.lingquan).performClick();
		assertEquals("您还没有登录，是否现在登录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
