/*
 * Inflates every layout id in R.layout into a throwaway frame inside a plain Activity and collects
 * each failure instead of stopping at the first. One broken layout therefore cannot hide the
 * others, and the assertion message lists every failing name with its exception.
 */
package com.bririvo.luzhounews;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates, with the app's own views in it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> broken = new ArrayList<String>();
		for (Field field : R.layout.class.getFields()) {
			try {
				// Attaching to a new parent makes the root's layout attributes resolve against a
				// real container.
				inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
			} catch (RuntimeException e) {
				broken.add(field.getName() + ": " + e);
			}
		}
		assertTrue(broken.toString(), broken.isEmpty());
	}
}
