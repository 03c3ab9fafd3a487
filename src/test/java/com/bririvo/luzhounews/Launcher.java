package com.bririvo.luzhounews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the replacement server, launches
 * WelcomeActivity in Robolectric as a phone would, lets its 5-second timer run, then opens the screen
 * it chose and prints that screen's name and the text it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Screens.server();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("WelcomeActivity shows:\n" + Screens.texts(welcome.getWindow().getDecorView()));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("Opened " + next.getComponent().getShortClassName() + ", which shows:\n"
				+ Screens.texts(screen.getWindow().getDecorView()));
	}
}
