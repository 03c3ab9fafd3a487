/*
 * Opens the recharge screens with no server: the payment screen reached from the person centre's
 * lin_person_6, which shows a web page and steers its links, and the two forms, whose clear
 * buttons empty their fields. The payment test checks that web links load inside the web view
 * while an alipays link is taken over without loading, then that the recharge button opens the
 * home screen and back finishes. The form test checks each clear button, and that the old form's
 * submit opens nothing.
 */
package com.bririvo.luzhounews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvo.luzhounews.chongzhi.ChongzhiMainActivity;
import com.bririvo.luzhounews.chongzhi.ChongzhiNewActivity;
import com.bririvo.luzhounews.chongzhi.ChongzhiOldActivity;
import com.bririvo.luzhounews.geren.PersonCenterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recharge screens: the payment page in its web view, and the two forms; nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Test
	public void paymentPageLoadsAndKeepsWebLinksInside() {
		PersonCenterDetailActivity hub = Robolectric.buildActivity(PersonCenterDetailActivity.class).setup().get();
		hub.findViewById(R.id.lin_person_6).performClick();
		ChongzhiMainActivity pay = Robolectric.buildActivity(ChongzhiMainActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		assertEquals("费用缴纳", ((TextView) pay.findViewById(R.id.top_tv_title)).getText().toString());
		WebView web = pay.findViewById(R.id.ht_in);
		// The page loads during setup, with no click.
		assertEquals("https://www.payment-portal.example/", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An https link is handed back to the same web view, so it becomes the last loaded URL.
		client.shouldOverrideUrlLoading(web, "https://www.payment-portal.example/bill");
		assertEquals("https://www.payment-portal.example/bill", shadowOf(web).getLastLoadedUrl());
		// An alipays link returns true and loads nothing, so the last URL stays the bill page.
		assertTrue(client.shouldOverrideUrlLoading(web, "alipays://pay"));
		assertEquals("https://www.payment-portal.example/bill", shadowOf(web).getLastLoadedUrl());
		// The recharge button starts the home screen and stores 1 under _HOME in the app's
		// preferences.
		pay.findViewById(R.id.top_btn_chongzhi).performClick();
		assertEquals(MainActivity.class.getName(), Screens.started(pay));
		assertEquals(1, Common.getSharedPreferences(RuntimeEnvironment.getApplication()).getInt("_HOME", 0));
		pay.findViewById(R.id.top_btn_back).performClick();
		assertTrue(pay.isFinishing());
	}

	/**
	 * Types x, presses the clear button and expects an empty field; a button bound to some other
	 * field would leave x and fail.
	 */
	private static void clears(Activity form, int button, int field) {
		((EditText) form.findViewById(field)).setText("x");
		form.findViewById(button).performClick();
		assertEquals("", ((EditText) form.findViewById(field)).getText().toString());
	}

	@Test
	public void formsClearTheirFieldsAndPayNothing() {
		ChongzhiNewActivity card = Robolectric.buildActivity(ChongzhiNewActivity.class).setup().get();
		clears(card, R.id.new_delete1, R.id.edittextname);
		clears(card, R.id.new_delete2, R.id.edittextyinhangka);
		clears(card, R.id.new_delete3, R.id.edittextshenfenzheng);
		card.findViewById(R.id.top_btn_back).performClick();
		assertTrue(card.isFinishing());
		ChongzhiOldActivity old = Robolectric.buildActivity(ChongzhiOldActivity.class).setup().get();
		clears(old, R.id.delete, R.id.edittextpwd);
		// The password was just cleared, so submit starts nothing and the form stays open.
		old.findViewById(R.id.chongzhi).performClick();
		assertNull(shadowOf(old).getNextStartedActivity());
		assertFalse(old.isFinishing());
		old.findViewById(R.id.top_btn_back).performClick();
		assertTrue(old.isFinishing());
	}
}
