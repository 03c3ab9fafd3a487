/*
 * Builds the forum screen and checks its title and the page its web view loads first. It then
 * hands a link to the screen's WebViewClient. The client reports the link as handled and loads it
 * into the same web view, so the link stays inside the screen.
 */
package com.bririvo.luzhounews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The forum: its page in the screen's web view, and its links kept there. */
@RunWith(RobolectricTestRunner.class)
public class LuntanActivityTest {

	@Test
	public void theForumLoadsInItsWebViewAndALinkLoadsThereOnce() {
		LuntanActivity forum = Robolectric.buildActivity(LuntanActivity.class).setup().get();
		WebView web = forum.findViewById(R.id.ht_luntan);
		assertEquals("论坛\nhttp://m.forum.example", Screens.texts(forum.findViewById(R.id.top_tv_title)) + shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.forum.example/thread/1"));
		assertEquals("http://m.forum.example/thread/1", shadowOf(web).getLastLoadedUrl());
	}
}
