/*
 * Exercises the login-area screens against the replacement API server: log in, guest entry,
 * registration through CheckLoginActivity, real-name checking and password reset. Each test starts
 * with one seeded user and two url news classes, types into fields and taps buttons. It then reads
 * results from the app's shared preferences, the server's tables and the intents the screens
 * start. SMS codes are read back from the server's smscode table, so the code checks run without a
 * phone.
 */
package com.bririvo.luzhounews.login;

import static com.bririvo.luzhounews.Screens.row;
import static com.bririvo.luzhounews.Screens.type;
import static com.bririvo.luzhounews.Screens.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.MainActivity;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Log in, guest entry, real name and forgotten password, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * The seeded user's uname, and the receiver that sentCode matches in the smscode table.
	 */
	private static final String PHONE = "13800000007";
	private SharedPreferences preferences;
	/**
	 * The seeded row is kept so tests can see the server change it in place, such as is_real_name
	 * going from N to Y.
	 */
	private Map<String, Object> user;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		preferences = Common.getSharedPreferences(RuntimeEnvironment.getApplication());
		// Its classArr of 2 matches the Weather class seeded below, which is the only class the
		// login test finds in _CUSTOMIZATION.
		user = row("userid", "7", "uname", PHONE, "upass", "secret", "token", "tk7", "fullname", "Li Lei",
				"integral", 30, "is_real_name", "N", "isvip", "1", "cardnum", "LZ0007", "iscard", "Y", "classArr", "2");
		ApiServer.table("user").add(user);
		ApiServer.table("newsclass").add(row("identity", "1", "type", "url", "title", "Local", "url", "http://127.0.0.1:18080/l"));
		ApiServer.table("newsclass").add(row("identity", "2", "type", "url", "title", "Weather", "url", "http://127.0.0.1:18080/w"));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The code the server "sent" to the phone, for the given kind ("realname" or "forgot"). */
	private static String sentCode(String kind) {
		for (Map<String, Object> code : ApiServer.table("smscode")) {
			if (kind.equals(code.get("kind")) && PHONE.equals(code.get("receive"))) {
				return (String) code.get("code");
			}
		}
		return null;
	}

	@Test
	public void loginShowsThePrivilegesAndStoresTheUserThenOpensHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView web = login.findViewById(R.id.login_web_tq);
		// The privileges text reaches the WebView after a server reply, so the test waits until
		// any data was loaded before reading it.
		Screens.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>会员可参加积分兑换、抢优惠和有奖爆料。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		type(login, R.id.edittextaccount, PHONE);
		type(login, R.id.edittextshenfenzheng, "secret");
		click(login, R.id.login);
		// _LOGON_STATUS turning true marks that the login reply was handled. The other keys are
		// read only after that.
		Screens.until(() -> preferences.getBoolean("_LOGON_STATUS", false));
		// For example, userid 7 and token tk7 come from the seeded row, isvip 1 is stored as the
		// boolean true, and integral 30 is stored as the string 30.
		assertEquals("7 tk7 Li Lei true LZ0007 Y 30 N " + PHONE, preferences.getString("_USER_ID", "") + " "
				+ preferences.getString("_TOKEN", "") + " " + preferences.getString("_USER_NAME", "") + " "
				+ preferences.getBoolean("_ISVIP", false) + " " + preferences.getString("_CARD_NUM", "") + " "
				+ preferences.getString("_ISCARD", "") + " " + preferences.getString("_INTEGRAL_NUM", "") + " "
				+ preferences.getString("_IS_REAL_NAME", "") + " " + preferences.getString("_PHONE_NUMBER", ""));
		assertEquals("2,url,Weather,http://127.0.0.1:18080/w", preferences.getString("_CUSTOMIZATION", ""));
		assertEquals(MainActivity.class.getName(), Screens.started(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login);
		// The empty-field checks run before any request, so the toast is present right after the
		// click with no wait.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edittextaccount, PHONE);
		click(login, R.id.login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edittextshenfenzheng, "wrong");
		click(login, R.id.login);
		// Tapped twice so that two refused requests are in flight at once.
		click(login, R.id.login);
		untilToast("密码错误");
		// both taps share one loading dialog, which the replies close
		Screens.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertFalse(preferences.getBoolean("_LOGON_STATUS", false));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void checkLoginRegistersAnUnknownPhoneAndReturnsToItsOpener() throws Exception {
		CheckLoginActivity check = Robolectric.buildActivity(CheckLoginActivity.class).setup().get();
		type(check, R.id.edittextaccount, "13900000001");
		type(check, R.id.edittextshenfenzheng, "pw1");
		click(check, R.id.login);
		Screens.until(check::isFinishing);
		// The unknown phone becomes a new user, and the screen finishes with result 1 instead of
		// starting another screen.
		assertEquals(1, shadowOf(check).getResultCode());
		assertNull(shadowOf(check).getNextStartedActivity());
		Map<String, Object> made = ApiServer.table("user").get(1);
		// The new user is the second row of the table and gets userid 8, one past the seeded 7.
		assertEquals("13900000001 pw1 8", made.get("uname") + " " + made.get("upass") + " " + made.get("userid"));
		assertEquals("8", preferences.getString("_USER_ID", ""));
		assertEquals(made.get("token"), preferences.getString("_TOKEN", ""));
		// A new user gets the mylist classes 34 and 35 followed by both seeded url classes, joined
		// with #.
		assertEquals("34,mylist,本地,00#35,mylist,城市频道,00#1,url,Local,http://127.0.0.1:18080/l#2,url,Weather,http://127.0.0.1:18080/w",
				preferences.getString("_CUSTOMIZATION", ""));
	}

	@Test
	public void guestEntersHomeWithoutLoggingOn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.youke);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertFalse(preferences.getBoolean("_LOGON_STATUS", false));
	}

	@Test
	public void realNameIsSetWithTheSentCode() throws Exception {
		// CheckRealActivity fills its phone field from _PHONE_NUMBER, so the number must be stored
		// before the screen is built.
		preferences.edit().putString("_PHONE_NUMBER", PHONE).commit();
		CheckRealActivity real = Robolectric.buildActivity(CheckRealActivity.class).setup().get();
		assertEquals(PHONE, ((EditText) real.findViewById(R.id.edit_phone)).getText().toString());
		click(real, R.id.btn_send);
		untilToast("发送成功!");
		type(real, R.id.edit_code, sentCode("realname"));
		click(real, R.id.btn_submit);
		Screens.until(real::isFinishing);
		assertEquals("Y", preferences.getString("_IS_REAL_NAME", ""));
		assertEquals("Y", user.get("is_real_name"));
	}

	@Test
	public void realNameRefusesAnEmptyCodeAMissingSendAndAWrongCode() throws Exception {
		preferences.edit().putString("_PHONE_NUMBER", PHONE).commit();
		CheckRealActivity real = Robolectric.buildActivity(CheckRealActivity.class).setup().get();
		// With no code typed, and then with a code typed before any send, the screen refuses
		// without asking the server. Only after a send does code 1 reach the server and get
		// refused.
		click(real, R.id.btn_submit);
		assertEquals("请输入正确的验证码!", ShadowToast.getTextOfLatestToast());
		type(real, R.id.edit_code, "1");
		click(real, R.id.btn_submit);
		assertEquals("请获取验证码后提交!", ShadowToast.getTextOfLatestToast());
		click(real, R.id.btn_send);
		untilToast("发送成功!");
		click(real, R.id.btn_submit);
		untilToast("验证码错误");
		assertFalse(real.isFinishing());
		assertEquals("N", user.get("is_real_name"));
	}

	@Test
	public void forgottenPasswordIsSetWithTheSentCodeAndThenLogsIn() throws Exception {
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		type(forget, R.id.edit_phone, PHONE);
		click(forget, R.id.btn_send);
		untilToast("发送成功!");
		// Code 1 is refused first. The reset succeeds only with the code stored in the forgot row.
		type(forget, R.id.edit_code, "1");
		type(forget, R.id.edit_pwd, "fresh");
		type(forget, R.id.edit_pwd_again, "fresh");
		click(forget, R.id.btn_submit);
		untilToast("验证码错误");
		type(forget, R.id.edit_code, sentCode("forgot"));
		click(forget, R.id.btn_submit);
		untilToast("修改成功!");
		assertTrue(forget.isFinishing());
		// Logging in with the new password shows the server kept it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edittextaccount, PHONE);
		type(login, R.id.edittextshenfenzheng, "fresh");
		click(login, R.id.login);
		Screens.until(() -> preferences.getBoolean("_LOGON_STATUS", false));
	}
}
