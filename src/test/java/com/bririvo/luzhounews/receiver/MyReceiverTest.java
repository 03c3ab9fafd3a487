/*
 * Sends push-service broadcasts to the app's receiver and checks what the receiver stores in the
 * shared preferences, what it logs and which screen it starts. push sends each intent with the
 * app's package as its category, then idles the main looper so the receiver has run before the
 * checks. open wraps tp and msg in the JSON extra of an opened notification and returns the intent
 * the receiver started.
 */
package com.bririvo.luzhounews.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.login.CheckLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push broadcasts as the push service sends them to the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
	private Application app;
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		app = RuntimeEnvironment.getApplication();
		preferences = Common.getSharedPreferences(app);
	}

	private void push(String action, String extra, String value) {
		Intent intent = new Intent(action).addCategory(app.getPackageName()).putExtra(extra, value);
		app.sendBroadcast(intent);
		// Without this idle the broadcast could still be queued when the test reads its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent open(String tp, String msg) {
		// tp picks the screen to start, and msg becomes the id that screen receives.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"tp\":\"" + tp + "\",\"msg\":\"" + msg + "\"}");
		return shadowOf(app).getNextStartedActivity();
	}

	private static boolean logged(String tag, String text) {
		// A match needs only the text somewhere in a message of that tag, not the whole message.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void registrationIdIsStoredAndSentToThePushServerOnceAPhoneIsSaved() throws Exception {
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
		assertEquals("reg-1", preferences.getString("_USER_PUSH_ID", ""));
		// With no phone number saved, the id is stored but no LoginPush request is logged.
		assertFalse(logged("HttpKit", "LoginPush"));

		preferences.edit().putString("_PHONE_NUMBER", "13800000001").commit();
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-2");
		assertEquals("reg-2", preferences.getString("_USER_PUSH_ID", ""));
		// The test waits for an entry under the fail tag before it reads the request logs.
		Screens.until(() -> !ShadowLog.getLogsForTag("fail").isEmpty());
		String url = "http://push.pushservice.example/index.php/Push/Pushrolls/LoginPush/app_key/luzhou";
		assertTrue(logged("HttpKit", "GET URL:" + url));
		// The path carries the saved phone as userid, the new registration id as pushid, and the
		// sjname.
		for (String pair : new String[] { "/userid/13800000001", "/pushid/reg-2", "/sjname/luzhou" }) {
			assertTrue(pair, logged("HttpKit", pair));
		}
	}

	@Test
	public void customMessageIsLogged() {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "road closed");
		assertTrue(logged("JPush", "接收到推送下来的自定义消息: road closed"));
		// A custom message is only logged; no screen starts.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void openedNotificationOpensTheScreenItsTypeNamesWithItsId() {
		// Signed in, so the questionnaire case opens its page instead of the login screen.
		preferences.edit().putBoolean("_LOGON_STATUS", true).commit();
		// Each case gives the tp value, the class under the app package, the extra that carries
		// msg (none for spree) and the string type extra where one is expected.
		String[][] cases = {
				{ "hdhui", "huishenghuo.HuodongxqActivity", "id", "H" },
				{ "zthui", "huishenghuo.HuodongxqActivity", "id", "Z" },
				{ "sjhui", "huishenghuo.ShangjiahuidetailActivity", "id", null },
				{ "guanggao", "jinriluzhou.AdvertisementDetailActivity", "identity", null },
				{ "toupiao", "huishenghuo.WoyaotoupiaoActivity", "id", null },
				{ "new", "jinriluzhou.NewsDetailActivity", "id", null },
				{ "photo", "jinriluzhou.JinRiImagePrivateActivity", "id", null },
				{ "video", "jinriluzhou.JinRiluzhouVideoActivity", "id", null },
				{ "merchantadvert", "mall.MallAdvertisementActivity", "identity", null },
				{ "goods", "mall.MallGoodsDetailActivity", "identity", null },
				{ "merchant", "mall.MallDetailActivity", "identity", null },
				{ "question", "mall.MallVoteWebActivty", "identity", null },
				{ "spree", "mall.MallDiscountListActivity", null, null },
				{ "merchantjoinurl", "mall.MallWebActivty", "url", null },
				{ "merchantjoinlist", "mall.MallGoodsListActivity", "merchant_identity", null } };
		for (String[] c : cases) {
			Intent started = open(c[0], "42");
			assertEquals(c[0], "com.bririvo.luzhounews." + c[1], started.getComponent().getClassName());
			assertTrue(c[0], started.getBooleanExtra("push", false));
			// Screens started from the application context need FLAG_ACTIVITY_NEW_TASK on Android.
			assertTrue(c[0], (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			if (c[2] != null) {
				assertEquals(c[0], "42", started.getStringExtra(c[2]));
			}
			if (c[3] != null) {
				assertEquals(c[0], c[3], started.getStringExtra("type"));
			}
		}
		// For goods the type extra is the int 1, so the table leaves it out of the string check.
		assertEquals(1, open("goods", "42").getIntExtra("type", 0));
	}

	@Test
	public void questionnaireOpensLoginWhenNobodyIsLoggedIn() {
		// Robolectric gives each test fresh preferences, so no login status is set here and the
		// questionnaire leads to login.
		Intent started = open("question", "42");
		assertEquals(CheckLoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(null, started.getStringExtra("identity"));
	}
}
