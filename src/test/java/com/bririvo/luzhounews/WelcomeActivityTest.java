/*
 * Runs the welcome screen against a server whose advert table holds a single row, advert 31, which
 * opens news 77. launch waits until the screen has stored the ads in the _ADVERTISEMENT_POSITION
 * preference. The tests check the stored text, the five-second delay before the next screen, that
 * leaving early opens nothing later, that a newer, shorter ad list starts the rotation over, that
 * a stored login leads to the home screen, and that a second launch shows the stored ad, whose tap
 * opens its news.
 */
package com.bririvo.luzhounews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.bririvo.luzhounews.jinriluzhou.NewsDetailActivity;
import com.bririvo.luzhounews.login.LoginActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

/** The start: the welcome screen, its stored ads and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	/**
	 * The app's preferences, where the screen keeps the ads, their position and version, and where
	 * a login is marked.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		List<Map<String, Object>> adverts = ApiServer.table("advert");
		// Cleared so advert 31 is the only ad served.
		adverts.clear();
		// banben 2 is newer than the version 1 that the rotation test stores beforehand.
		adverts.add(Screens.row("identity", "31", "type", "1", "banben", 2, "opentype", "newsid", "outurl", "", "title", "Lantern fair",
				"image", "ad/31.png", "open_newsid", "77"));
		preferences = Common.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private WelcomeActivity launch() throws InterruptedException {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Ends once the server's ads are saved; an empty string means none are stored yet.
		Screens.until(() -> !preferences.getString("_ADVERTISEMENT_POSITION", "").isEmpty());
		return welcome;
	}

	@Test
	public void freshInstallStoresTheAdsAndOpensLoginAfterFiveSeconds() throws Exception {
		WelcomeActivity welcome = launch();
		// Fields are joined by commas: identity, opentype, the empty outurl, title, image and
		// open_newsid. The rotation test stores two ads joined by a semicolon.
		assertEquals("31,newsid,,Lantern fair,ad/31.png,77", preferences.getString("_ADVERTISEMENT_POSITION", ""));
		// After four seconds nothing has opened; one more second reaches the five-second mark and
		// the login screen.
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), Screens.started(welcome));
	}

	@Test
	public void leavingBeforeFiveSecondsOpensNothingLater() throws Exception {
		org.robolectric.android.controller.ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Back and then the rest of the life cycle, so the delayed start must be dropped before
		// five seconds pass.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(null, Screens.started(controller.get()));
	}

	@Test
	public void aNewerShorterAdListStartsTheRotationOver() throws Exception {
		// Two old ads at position 1, version 1, so this launch shows the second, Old two, before
		// the server's list arrives.
		preferences.edit().putString("_ADVERTISEMENT_POSITION", "1,newsid,,Old one,ad/1.png,5;2,newsid,,Old two,ad/2.png,6")
				.putInt("_IMAGE_WELCOME_POSITION", 1).putInt("_IMAGE_WELCOME_VERSION", 1).commit();
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("Old two", Screens.text(first, R.id.tv_title));
		// The server's version 2 list, holding one ad, replaces the old two, so the next launch
		// shows its first ad, Lantern fair.
		Screens.until(() -> preferences.getString("_ADVERTISEMENT_POSITION", "").startsWith("31,"));
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("Lantern fair", Screens.text(second, R.id.tv_title));
	}

	@Test
	public void loggedInUserGoesToTheHomeScreen() throws Exception {
		// Only the login flag is set; it alone sends the screen home instead of to the login.
		preferences.edit().putBoolean("_LOGON_STATUS", true).commit();
		WelcomeActivity welcome = launch();
		// idleFor runs the main looper's delayed tasks up to five seconds ahead.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(MainActivity.class.getName(), Screens.started(welcome));
	}

	@Test
	public void nextLaunchShowsTheStoredAdAndItsTapOpensTheNews() throws Exception {
		// The first launch stores the ads; the second reads them back.
		launch();
		WelcomeActivity second = launch();
		View bar = second.findViewById(R.id.lin_welcome_advertisement);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("Lantern fair", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
		// opentype newsid makes the tap open the news detail, with open_newsid 77 as its id.
		bar.performClick();
		Intent opened = shadowOf(second).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("77", opened.getStringExtra("id"));
	}
}
