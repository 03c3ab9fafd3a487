/*
 * Checks VoteMainListActivity's pull-to-refresh list of questionnaire_theme rows on the local
 * server. The list fills from the server, and tapping a theme opens MallVoteListActivity with that
 * theme's identity and title. A pull adds newly seeded themes without repeating the ones already
 * shown.
 */
package com.bririvo.luzhounews.jinriluzhou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.mall.MallVoteListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** The questionnaire themes, each opening its questionnaires. */
@RunWith(RobolectricTestRunner.class)
public class VoteMainListActivityTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		News.clear();
	}

	@Test
	public void themesAreListedAndEachOpensItsQuestionnaires() throws Exception {
		ApiServer.table("questionnaire_theme").add(Screens.row("identity", "1", "title", "City life"));
		ApiServer.table("questionnaire_theme").add(Screens.row("identity", "2", "title", "Transport"));
		VoteMainListActivity themes = Robolectric.buildActivity(VoteMainListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) themes.findViewById(R.id.listview_mall_vote)).getRefreshableView();
		// The ListView wraps its adapter in a HeaderViewListAdapter, so counts and views come from
		// the wrapped adapter, which leaves out the header.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		Screens.until(() -> adapter.getWrappedAdapter().getCount() == 2);
		assertEquals("Transport\n", Screens.texts(adapter.getWrappedAdapter().getView(1, null, list)));
		// Position 2 in the ListView is the second theme, because the header takes position 0.
		// Hence Transport with identity 2.
		shadowOf(list).performItemClick(2);
		Intent opened = shadowOf(themes).getNextStartedActivity();
		assertEquals(MallVoteListActivity.class.getName() + " 2 Transport", opened.getComponent().getClassName() + " "
				+ opened.getStringExtra("identity") + " " + opened.getStringExtra("title"));
	}

	@Test
	public void aPullUpShowsEachThemeOnce() throws Exception {
		ApiServer.table("questionnaire_theme").add(Screens.row("identity", "1", "title", "City life"));
		VoteMainListActivity themes = Robolectric.buildActivity(VoteMainListActivity.class).setup().get();
		PullToRefreshListView pull = themes.findViewById(R.id.listview_mall_vote);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) pull.getRefreshableView().getAdapter();
		Screens.until(() -> adapter.getWrappedAdapter().getCount() == 1);
		ApiServer.table("questionnaire_theme").add(Screens.row("identity", "2", "title", "Transport"));
		// The pull comes after a second theme was added. The test waits for at least two rows and
		// then asserts exactly two, which catches a reload that appends the first theme again.
		News.pull(pull, false);
		Screens.until(() -> adapter.getWrappedAdapter().getCount() >= 2);
		assertEquals(2, adapter.getWrappedAdapter().getCount());
	}
}
