/*
 * Covers the member centre, its hub screen, the member card rule screen and the about pages
 * against the local ApiServer. Tests sign in with HuiData.login and write the card fields straight
 * into the app's shared preferences, which the centre reads on start. The hub and rule screens
 * report back to the centre through result codes, which the tests pass on by hand with
 * receiveResult. Server texts are checked against info table rows by identity, so the expectations
 * follow whatever the server holds.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bririvo.luzhounews.chongzhi.ChongzhiMainActivity;
import com.bririvo.luzhounews.geren.AboutUsActivity;
import com.bririvo.luzhounews.geren.ColumnListActivity;
import com.bririvo.luzhounews.geren.IntegralActivity;
import com.bririvo.luzhounews.geren.MyCollectActivity;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.geren.PersonCenterDetailActivity;
import com.bririvo.luzhounews.geren.PersonDetailActivity;
import com.bririvo.luzhounews.geren.VipCardGetRuleActivity;
import com.bririvo.luzhounews.geren.WodebaoliaoActivity;
import com.bririvo.luzhounews.jifenhuanli.IntegralRitualActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.mall.MallOrderListActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The member centre and its hub, the member card, about and its texts. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
	/**
	 * The app's shared preferences, where the card fields are kept; after logout the test expects
	 * only one key left.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		preferences = Common.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Clicks a view and returns the class name of the screen it started.
	 */
	private static String opened(Activity from, int id) {
		from.findViewById(id).performClick();
		return Screens.started(from);
	}

	/** The text of the server's info page. */
	private static Object info(String identity) {
		for (Map<String, Object> row : ApiServer.table("info")) {
			if (identity.equals(row.get("identity"))) {
				return row.get("mydescribe");
			}
		}
		return null;
	}

	@Test
	public void centreShowsTheCardAndTheHubOpensEachEntrySharesAndLogsOut() throws Exception {
		Map<String, Object> user = HuiData.login(30);
		preferences.edit().putString("_ISCARD", "Y").putString("_PHONE_NUMBER", "13800000007").putString("_CARD_NUM", "LZ0007")
				.putString("_INTEGRAL_NUM", "30").commit();
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		assertEquals("手机号:\n13800000007\n卡号:\nLZ0007\n积分:\n30\n", Screens.texts(centre.findViewById(R.id.lin_vipcard)));
		assertEquals(View.GONE, centre.findViewById(R.id.lin_nocard).getVisibility());
		assertEquals(150, ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.img_code)).getDrawable()).getBitmap().getWidth());
		assertEquals(ColumnListActivity.class.getName(), opened(centre, R.id.lin_person_1));
		assertEquals(IntegralRitualActivity.class.getName(), opened(centre, R.id.lin_person_3));
		centre.findViewById(R.id.lin_person_2).performClick();
		// The intent to the hub is kept so the hub's result can later be handed back to the
		// centre.
		Intent toHub = shadowOf(centre).getNextStartedActivity();
		PersonCenterDetailActivity hub = Robolectric.buildActivity(PersonCenterDetailActivity.class, toHub).setup().get();
		int[] tiles = { R.id.lin_person_2, R.id.lin_person_3, R.id.lin_person_4, R.id.lin_person_5, R.id.lin_person_6, R.id.lin_person_10 };
		Class<?>[] screens = { MallOrderListActivity.class, WodebaoliaoActivity.class, MyCollectActivity.class, IntegralActivity.class,
				ChongzhiMainActivity.class, AboutUsActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), opened(hub, tiles[i]));
		}
		hub.findViewById(R.id.lin_person_11).performClick();
		assertEquals("建设中...", ShadowToast.getTextOfLatestToast());
		// the invite: the share stand-in reports it done, and the server adds the share points
		File cache = new File(Environment.getExternalStorageDirectory(), "LuZhouNews");
		// The folder is made first so the invite can store its icon there; clearing the cache then
		// removes that icon.
		cache.mkdirs();
		hub.findViewById(R.id.lin_person_7).performClick();
		Screens.untilToast("分享成功!");
		// 30 points plus 5 for the share.
		assertEquals(35, user.get("integral"));
		assertTrue(new File(cache, "lz_icon.png").exists());
		hub.findViewById(R.id.lin_person_8).performClick();
		assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(cache, "lz_icon.png").exists());

		hub.findViewById(R.id.lin_person_9).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		// Logging out removes every preference except the start flag.
		assertEquals("{_IS_START=false}", preferences.getAll().toString());
		assertEquals(2, shadowOf(hub).getResultCode());
		assertTrue(hub.isFinishing());
		// Handing back the hub's result code 2 makes the centre finish with the same code.
		shadowOf(centre).receiveResult(toHub, 2, null);
		assertEquals(2, shadowOf(centre).getResultCode());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void theInviteSharesWithoutTheAppFolder() throws Exception {
		HuiData.login(30);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LuZhouNews").exists());
		PersonCenterDetailActivity hub = Robolectric.buildActivity(PersonCenterDetailActivity.class).setup().get();
		hub.findViewById(R.id.lin_person_7).performClick();
		Screens.untilToast("分享成功!");
	}

	@Test
	public void withNobodyLoggedInTheCardAndTheUserTilesOpenTheLogin() throws Exception {
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.lin_nocard).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.lin_vipcard).getVisibility());
		assertEquals(CheckLoginActivity.class.getName(), opened(centre, R.id.btn_vip));
		PersonCenterDetailActivity hub = Robolectric.buildActivity(PersonCenterDetailActivity.class).setup().get();
		for (int tile : new int[] { R.id.lin_person_2, R.id.lin_person_3, R.id.lin_person_4, R.id.lin_person_5 }) {
			assertEquals(CheckLoginActivity.class.getName(), opened(hub, tile));
		}
		VipCardGetRuleActivity rule = Robolectric.buildActivity(VipCardGetRuleActivity.class).setup().get();
		((CheckBox) rule.findViewById(R.id.cbox_ok)).setChecked(true);
		rule.findViewById(R.id.btn_ok).performClick();
		Screens.untilToast("请先登录");
		assertFalse(rule.isFinishing());
	}

	/** Nothing in the app opens the member clause dialog (initClause); it is opened here as its screens would. */
	@Test
	public void clauseDialogClosesOnAgreeOnlyWhenTicked() throws Exception {
		// Each of the two screens declares its own non-public initClause, so the method is looked
		// up on each class and run by reflection.
		for (Class<? extends Activity> screen : new Class[] { PersonCenterActivity.class, PersonCenterDetailActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			Method open = screen.getDeclaredMethod("initClause");
			open.setAccessible(true);
			open.invoke(activity);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Agreeing without the box ticked gives the reminder toast and leaves the dialog up.
			dialog.findViewById(R.id.btn_agree).performClick();
			assertEquals("对不起,请先确认会员条款!", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			((CheckBox) dialog.findViewById(R.id.cbox_agree)).setChecked(true);
			dialog.findViewById(R.id.btn_agree).performClick();
			assertEquals("恭喜您,领取会员卡成功!", ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void cardIsGotOnceTheRulesAreAgreedAndThenShowsInTheCentre() throws Exception {
		Map<String, Object> user = HuiData.login(40);
		preferences.edit().putString("_PHONE_NUMBER", "13800000007").commit();
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		centre.findViewById(R.id.btn_vip).performClick();
		Intent toRule = shadowOf(centre).getNextStartedActivity();
		VipCardGetRuleActivity rule = Robolectric.buildActivity(VipCardGetRuleActivity.class, toRule).setup().get();
		WebView web = rule.findViewById(R.id.web_rule);
		// The rule text comes from the server, so the test waits for the web view to load before
		// comparing.
		Screens.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(info("97"), shadowOf(web).getLastLoadDataWithBaseURL().data);
		rule.findViewById(R.id.btn_ok).performClick();
		assertEquals("请勾选同意协议!", ShadowToast.getTextOfLatestToast());
		((CheckBox) rule.findViewById(R.id.cbox_ok)).setChecked(true);
		rule.findViewById(R.id.btn_ok).performClick();
		Screens.until(rule::isFinishing);
		assertEquals("领取会员卡成功!", ShadowToast.getTextOfLatestToast());
		// The server sets the card number and the card flag on the user row.
		assertEquals("LZ0007 Y", user.get("cardnum") + " " + user.get("iscard"));
		assertEquals(1, shadowOf(rule).getResultCode());
		// Handing back result 1 makes the centre show the card with the stored phone, the new card
		// number and the user's 40 points.
		shadowOf(centre).receiveResult(toRule, 1, null);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.lin_vipcard).getVisibility());
		assertEquals("13800000007 LZ0007 40", text(centre, R.id.tv_phone) + " " + text(centre, R.id.tv_card) + " " + text(centre, R.id.tv_integral));
	}

	@Test
	public void aboutOpensEachTextUnderItsTitle() throws Exception {
		PersonCenterDetailActivity hub = Robolectric.buildActivity(PersonCenterDetailActivity.class).setup().get();
		hub.findViewById(R.id.lin_person_10).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		int[] entries = { R.id.lin_about_1, R.id.lin_about_2, R.id.lin_about_3 };
		String[] titles = { "业务简介", "联系方式", "公司简介" };
		String[] identities = { "98", "99", "100" };
		for (int i = 0; i < entries.length; i++) {
			about.findViewById(entries[i]).performClick();
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(PersonDetailActivity.class.getName(), intent.getComponent().getClassName());
			PersonDetailActivity page = Robolectric.buildActivity(PersonDetailActivity.class, intent).setup().get();
			assertEquals(titles[i], text(page, R.id.top_tv_title));
			WebView web = page.findViewById(R.id.web_person_detail);
			Screens.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			assertEquals(info(identities[i]), shadowOf(web).getLastLoadDataWithBaseURL().data);
		}
	}
}
