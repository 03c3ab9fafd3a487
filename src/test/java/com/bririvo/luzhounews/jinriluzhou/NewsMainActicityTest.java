/*
 * Builds the news screen and checks its tabs and its list. A guest gets the columns the server
 * already holds, while a signed-in user's "_CUSTOMIZATION" string sets the tabs: "mylist" entries
 * page the news of their column id, and "url" entries show a web page in the pager. The list tests
 * cover paging by pull, the activity each news type opens, and row-view reuse. The last test
 * checks that a url column placed first does not stop the list tab from loading.
 */
package com.bririvo.luzhounews.jinriluzhou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** The news columns: tabs from the user's columns, each list tab paging through newsdata. */
@RunWith(RobolectricTestRunner.class)
public class NewsMainActicityTest {
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		preferences = Common.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter's rows, leaving out the list's header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String opened(NewsMainActicity news, int position) {
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview_news)).getRefreshableView();
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(news).getNextStartedActivity();
		// The short class name keeps a leading dot, as in ".jinriluzhou.NewsDetailActivity".
		return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("id");
	}

	@Test
	public void aGuestGetsTheShippedColumnsWithTheirNews() throws Exception {
		NewsMainActicity news = Robolectric.buildActivity(NewsMainActicity.class, new Intent().putExtra("push", false)).setup().get();
		// Without News.clear, the server's own data gives two columns and two rows.
		Screens.until(() -> "本地\n城市频道\n".equals(Screens.texts(news.findViewById(R.id.lin_top_title))));
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview_news)).getRefreshableView();
		Screens.until(() -> rows(list) == 2);
		assertEquals(".jinriluzhou.NewsDetailActivity 1", opened(news, 1));
	}

	@Test
	public void theUsersColumnsPageThroughTheirNewsAndEachItemOpensByItsType() throws Exception {
		News.clear();
		News.login();
		preferences.edit().putString("_CUSTOMIZATION", "34,mylist,Local,00#9,url,Weather,http://127.0.0.1:18080/Uploads/w.html").commit();
		News.news(1, "34", "html");
		News.news(2, "34", "photo");
		// Clearing the video's summary sets up the row-reuse check below.
		News.news(3, "34", "video").put("nohtml", "");
		for (int id = 4; id <= 12; id++) {
			News.news(id, "34", "html");
		}
		// Column 35's item must not appear in column 34's list.
		News.news(13, "35", "html");
		ApiServer.table("advert").add(Screens.row("identity", "50", "catid", "34", "opentype", "indata", "title", "Fair", "image", "ad/50.png"));

		NewsMainActicity news = Robolectric.buildActivity(NewsMainActicity.class, new Intent().putExtra("push", false)).setup().get();
		assertEquals("Local\nWeather\n", Screens.texts(news.findViewById(R.id.lin_top_title)));
		PullToRefreshListView pull = news.findViewById(R.id.listview_news);
		ListView list = pull.getRefreshableView();
		// The first page holds 11 rows: the advert row and ten of the twelve column-34 news items.
		Screens.until(() -> rows(list) == 11);
		// Mode.BOTH allows pulling up for more while more remain.
		assertEquals(Mode.BOTH, pull.getMode());

		News.pull(pull, false);
		// The second page adds the last two news items, 11 + 2 = 13, after which pulling up is
		// turned off.
		Screens.until(() -> rows(list) == 13);
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
		News.pull(pull, true);
		// Pulling down reloads the first page alone, back to 11 rows.
		Screens.until(() -> rows(list) == 11);

		// row 0 is the pull header, row 1 the adverts
		assertEquals(".jinriluzhou.NewsDetailActivity 1", opened(news, 2));
		assertEquals(".jinriluzhou.JinRiImagePrivateActivity 2", opened(news, 3));
		assertEquals(".jinriluzhou.JinRiluzhouVideoActivity 3", opened(news, 4));
		// the video's row view, without a summary, reused for the next news shows its summary
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The view built for the video at position 3, which has no summary, is passed in as
		// convertView for news 4 at position 4.
		View reused = adapter.getView(4, adapter.getView(3, null, list), list);
		assertEquals("Summary 4", Screens.texts(reused.findViewById(R.id.jinriluzhou_item_tv_description)).trim());

		// The tab at index 1 carries view id 1; here it is Weather, whose page loads into the
		// pager's web view.
		news.findViewById(1).performClick();
		WebView web = News.find(news.findViewById(R.id.adv_pager), WebView.class);
		assertEquals("http://127.0.0.1:18080/Uploads/w.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aUrlColumnAheadOfTheListColumnsShowsItsPageAndTheListStillLoads() throws Exception {
		News.clear();
		News.login();
		preferences.edit().putString("_CUSTOMIZATION", "9,url,Weather,http://127.0.0.1:18080/Uploads/w.html#34,mylist,Local,00").commit();
		News.news(1, "34", "html");
		NewsMainActicity news = Robolectric.buildActivity(NewsMainActicity.class, new Intent().putExtra("push", false)).setup().get();
		WebView web = News.find(news.findViewById(R.id.adv_pager), WebView.class);
		assertEquals("http://127.0.0.1:18080/Uploads/w.html", shadowOf(web).getLastLoadedUrl());
		// Here index 1 is Local, the list column.
		news.findViewById(1).performClick();
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview_news)).getRefreshableView();
		Screens.until(() -> rows(list) == 1);
		assertEquals(".jinriluzhou.NewsDetailActivity 1", opened(news, 1));
	}
}
