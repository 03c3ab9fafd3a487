/*
 * Seeds one html news item, id 7, and checks the article screen and the full comment list against
 * it. article builds the screen as the news list would and waits for the title before any field is
 * read. The first test runs the comment flow signed out, then with an empty box and signed in, and
 * follows the kept article through the favourites. The second seeds 25 comments to check paging by
 * 20 through the list footer.
 */
package com.bririvo.luzhounews.jinriluzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.geren.MyCollectActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.widget.RefreshAndReadMoreListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

/** An article with its comments, and the full comment list. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		News.clear();
		News.news(7, "34", "html");
	}

	/** The article as the news list opens it, once it has loaded. */
	static NewsDetailActivity article(String id) throws InterruptedException {
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("push", false).putExtra("id", id)).setup().get();
		TextView title = detail.findViewById(R.id.news_detail_tv_title);
		Screens.until(() -> title.length() > 0);
		return detail;
	}

	@Test
	public void theArticleShowsWithItsCommentsAndALoggedInUsersCommentJoinsThem() throws Exception {
		News.comment("7", 1, "Zhang San", "Nice");
		NewsDetailActivity detail = article("7");
		// The title shows both in the top bar and in the article; fbtime is 2015-03-(10 + 7), and
		// the count follows the one seeded comment.
		assertEquals("News 7\nNews 7\n作者：\nReporter\n2015-03-17\n评论1\n", Screens.texts(detail.findViewById(R.id.top_tv_title))
				+ Screens.texts(detail.findViewById(R.id.news_detail_tv_title)) + Screens.texts(detail.findViewById(R.id.lin_author))
				+ Screens.texts(detail.findViewById(R.id.news_detail_tv_time)) + Screens.texts(detail.findViewById(R.id.news_detail_tv_commentcount)));
		assertEquals("<p>Body 7</p>", shadowOf((WebView) detail.findViewById(R.id.news_detail_web_content)).getLastLoadDataWithBaseURL().data);
		assertEquals("Zhang San\n2015-03-02 10:11\nNice\n", Screens.texts(detail.findViewById(R.id.lin_evalution_item)));

		EditText box = detail.findViewById(R.id.news_detail_et_pinglun);
		box.setText("Great bridge");
		detail.findViewById(R.id.btn_evalution).performClick();
		// Posting while signed out starts the login screen.
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(detail));

		Map<String, Object> user = News.login();
		box.setText("");
		detail.findViewById(R.id.btn_evalution).performClick();
		// After login, an empty box neither posts nor shows a toast.
		assertNull(ShadowToast.getLatestToast());
		News.postComment(detail, "Great bridge");
		// A successful post clears the box.
		assertEquals("", box.getText().toString());
		// The table holds Zhang San's seeded comment plus the new one.
		assertEquals(2, ApiServer.table("comment").size());

		String comments = Screens.texts(article("7").findViewById(R.id.lin_evalution_item));
		assertEquals("Li Lei", comments.substring(0, comments.indexOf('\n')));
		// The new comment lists ahead of the older one, newest first.
		assertEquals(true, comments.contains("Great bridge\nZhang San"));
		News.keepAndShare(detail);
		// Commenting, keeping and sharing together raise the integral from 0 to 5.
		assertEquals(5, user.get("integral"));
		MyCollectActivity kept = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		RefreshAndReadMoreListView favourites = kept.findViewById(R.id.listview_collection_news);
		Screens.until(() -> favourites.getAdapter().getCount() == 3);
		// With the adapter at 3 rows, the kept article is the one at position 1.
		assertEquals("News 7", Screens.texts(favourites.getAdapter().getView(1, null, favourites)).split("\n")[0]);
		shadowOf(favourites).performItemClick(1);
		assertEquals(NewsDetailActivity.class.getName(), Screens.started(kept));

		detail.findViewById(R.id.btn_more).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		// The more button opens PinglunActivity with the article's id.
		assertEquals(PinglunActivity.class.getName() + " 7", more.getComponent().getClassName() + " " + more.getStringExtra("id"));
	}

	@Test
	public void theCommentListLoadsTwentyAtATimeWhileMoreRemain() throws Exception {
		for (int id = 1; id <= 25; id++) {
			News.comment("7", id, "Reader " + id, "C" + id);
		}
		PinglunActivity list = Robolectric.buildActivity(PinglunActivity.class, new Intent().putExtra("id", "7")).setup().get();
		RefreshAndReadMoreListView lv = list.findViewById(R.id.pinglun_lv);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		Screens.until(() -> adapter.getWrappedAdapter().getCount() == 20);
		// Newest first: Reader 25, stamped 10:(10 + 25) = 10:35, heads the first page of 20.
		assertEquals("Reader 25\n2015-03-02 10:35\nC25\n", Screens.texts(adapter.getWrappedAdapter().getView(0, null, lv)));
		View footer = ReflectionHelpers.getField(lv, "footer");
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The footer loads the next page; the remaining 5 bring the count to 25, and with none
		// left the footer hides.
		footer.performClick();
		Screens.until(() -> adapter.getWrappedAdapter().getCount() == 25);
		assertEquals(View.GONE, footer.getVisibility());
	}
}
