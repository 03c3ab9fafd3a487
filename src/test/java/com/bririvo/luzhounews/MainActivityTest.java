/*
 * Tests the home screen, the update check it runs at start, and the tab screen against the local
 * ApiServer, which setUp starts for each test. The home helper waits for the menu before tests
 * click. Update tests change the version row before building a screen, because the check runs as
 * the screen is set up. Where no dialog is expected, the test first waits out earlier requests so
 * a late answer cannot arrive after the assertion. Clicks are checked through the intents and
 * services the screen started, read one at a time from Robolectric's shadows.
 */
package com.bririvo.luzhounews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.geren.PersonCenterActivity;
import com.bririvo.luzhounews.jinriluzhou.HomeAdvertisementDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsMainActicity;
import com.bririvo.luzhounews.jinriluzhou.VoteMainListActivity;
import com.bririvo.luzhounews.mall.MallDiscountListActivity;
import com.bririvo.luzhounews.mall.MallMainActivity;
import com.bririvo.luzhounews.mall.MallWebActivty;
import com.bririvo.luzhounews.wenzheng.GovernmentActivity;
import com.bririvo.luzhounews.youjiangbaoliao.YoujiangbaoliaoActivity;
import com.bririvo.util.PathMap;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The home screen, the update check and the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The Robolectric application, used for preferences, the notification manager and inflating
	 * the notification's view.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Screens.server();
	}

	/**
	 * Builds the home screen and waits until the menu list has rows, since the menu is filled
	 * after setup.
	 */
	private MainActivity home() throws InterruptedException {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup menu = home.findViewById(R.id.lin_list_item);
		Screens.until(() -> menu.getChildCount() > 0);
		return home;
	}

	/** Waits for a request sent now: HttpKit's tasks run one after another, so earlier ones are answered too. */
	private static void untilEarlierRequestsAnswered() throws InterruptedException {
		// Either callback sets it, so the wait ends on an answer or on an error alike.
		AtomicBoolean answered = new AtomicBoolean();
		// Any request serves as the marker; this one asks for a gift's info, and its reply is
		// ignored.
		HttpKit.create().get("/Hotel/GiftInfoApi/showinfo/identity/101", null, new HttpPathMapResp() {
			@Override
			public void success(PathMap pathMap) {
				answered.set(true);
			}

			@Override
			public void fail(HttpError error) {
				answered.set(true);
			}
		});
		Screens.until(answered::get);
	}

	@Test
	public void homeMenuOpensEachScreenAndTheSameVersionShowsNoDialog() throws Exception {
		// A stored token is needed because the forum entry's url carries it as a query parameter.
		Common.getSharedPreferences(app).edit().putString("_TOKEN", "tk9").commit();
		MainActivity home = home();
		// Without this wait, a slow version answer could open its dialog after the null check
		// below.
		untilEarlierRequestsAnswered();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("今日泸州\n问政\n商城\n问卷调查\n有奖爆料\n在线抢优惠\n论坛\n", Screens.texts(home.findViewById(R.id.lin_list_item)));
		// The seven screens in menu order; the menu lays them out three to a row.
		Class<?>[] opened = { NewsMainActicity.class, GovernmentActivity.class, MallMainActivity.class,
				VoteMainListActivity.class, YoujiangbaoliaoActivity.class, MallDiscountListActivity.class, MallWebActivty.class };
		int[] cells = { R.id.lin_list_1, R.id.lin_list_2, R.id.lin_list_3 };
		ViewGroup menu = home.findViewById(R.id.lin_list_item);
		Intent last = null;
		for (int i = 0; i < opened.length; i++) {
			// Entry i is in row i / 3, cell i % 3; for example, entry 4 (the fifth) is row 1,
			// second cell.
			menu.getChildAt(i / 3).findViewById(cells[i % 3]).performClick();
			last = shadowOf(home).getNextStartedActivity();
			assertEquals(opened[i].getName(), last.getComponent().getClassName());
		}
		// Only the last entry, the forum web screen, has its url checked; the url ends with the
		// stored token.
		assertEquals("http://127.0.0.1:18080/Uploads/forum.html?token=tk9", last.getStringExtra("url"));
		home.findViewById(R.id.img_main_add).performClick();
		assertEquals(PersonCenterActivity.class.getName(), Screens.started(home));
	}

	@Test
	public void adsTurnAndOpenTheirTargets() throws Exception {
		// The advert pager turns with main-looper time and the title follows the current page. The
		// second page opens a web screen, and the first opens a detail screen with identity 21.
		MainActivity home = home();
		ViewPager pager = home.findViewById(R.id.adv_pager);
		TextView title = home.findViewById(R.id.tv_top_title);
		assertEquals("泸州城市新闻客户端上线", title.getText().toString());
		// Three seconds of idle time are expected to move the pager exactly one page, from 0 to 1.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("泸州美食节", title.getText().toString());
		pager.getChildAt(1).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(MallWebActivty.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/Uploads/food.html", web.getStringExtra("url"));
		pager.getChildAt(0).performClick();
		Intent ad = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeAdvertisementDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("21", ad.getStringExtra("identity"));
		// the shipped home advert shares no id with the shipped news, so news 1's comment stays off it
		HomeAdvertisementDetailActivity detail = Robolectric.buildActivity(HomeAdvertisementDetailActivity.class, ad).setup().get();
		Screens.until(() -> Screens.text(detail, R.id.tv_adver_title).equals("泸州城市新闻客户端上线"));
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.lin_evalution_item)).getChildCount());
	}

	@Test
	public void newerVersionOffersTheUpdateWhichDownloadsWithProgress() throws Exception {
		// The version row is changed before the screen is built, so the start-up check sees 1.1.0
		// against the installed 1.0.0.
		Map<String, Object> version = ApiServer.table("version").get(0);
		version.put("lastest", "1.1.0");
		version.put("file", "luzhounews-1.1.0.apk");
		version.put("size", 204800);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.0.0", ((TextView) dialog.findViewById(R.id.tv_version_now)).getText().toString());
		assertEquals("1.1.0", ((TextView) dialog.findViewById(R.id.tv_version_new)).getText().toString());
		// Confirming closes the dialog and starts the download service with a url built from the
		// row's file name.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals("http://127.0.0.1:18080/update/file/name/luzhounews-1.1.0.apk", start.getStringExtra("url"));
		// the system hands the download's intent in again if it restarts the service
		assertEquals(android.app.Service.START_REDELIVER_INTENT, Robolectric.buildService(UpVersionService.class, start).create().get().onStartCommand(start, 0, 1));
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// The download's notification is read by id 0, and the same object is polled below as it
		// is updated.
		Notification notification = shadowOf(manager).getNotification(0);
		// Downloaded, then refused: a file not signed like this app is not offered for install.
		Screens.until(() -> "下载失败".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT))));
		// Inflating the notification's own view shows that the progress text reached 100% before
		// the refusal.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("100%", ((TextView) shown.findViewById(R.id.tv_notification_progress)).getText().toString());
	}

	@Test
	public void versionsCompareByEachPartOnBothHomeScreens() throws Exception {
		Map<String, Object> version = ApiServer.table("version").get(0);
		version.put("lastest", "0.12.0");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		untilEarlierRequestsAnswered();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		version.put("lastest", "1.1");
		Robolectric.buildActivity(MainActivity.class).setup();
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("1.1", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_version_new)).getText().toString());
	}

	@Test
	public void tabScreenShowsItsFourTabsAndBackTwiceLeaves() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.img_welcome).getVisibility());
		tabs.findViewById(R.id.img_welcome).performClick();
		assertEquals(View.GONE, tabs.findViewById(R.id.img_welcome).getVisibility());
		int[] buttons = { R.id.lin_main_bid, R.id.lin_main_politics, R.id.lin_main_huilive, R.id.lin_main_today };
		int[] labels = { R.id.tv_main_bid, R.id.tv_main_politics, R.id.tv_main_huilive, R.id.tv_main_today };
		Class<?>[] screens = { YoujiangbaoliaoActivity.class, GovernmentActivity.class, MallMainActivity.class, NewsMainActicity.class };
		int selected = tabs.getResources().getColor(R.color.top_line);
		TabHost host = tabs.getTabHost();
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			assertEquals(selected, ((TextView) tabs.findViewById(labels[i])).getCurrentTextColor());
			assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
		// Robolectric's TabHost keeps a tab's intent without starting it: start the news tab's as the tab would.
		Robolectric.buildActivity(NewsMainActicity.class, shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent()).setup();
		// The first back press only shows the warning toast. After three idle seconds that press
		// no longer counts, so the next press warns again and the screen stays.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(tabs.isFinishing());
		// Pressed right after the previous press, the screen finishes.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.until(tabs::isFinishing);
	}
}
