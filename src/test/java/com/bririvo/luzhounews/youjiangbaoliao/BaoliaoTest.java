/*
 * Robolectric tests of the news-tip screens, run against the in-memory tables of ApiServer. setUp
 * replaces the "baoliao" rows with two tips and adds one comment on tip 31. tipFromTheList is
 * shared by two tests: it builds the tip list, checks its rows and clicks one. It returns the
 * intent for BaoliaoDetailActivity, which those tests build themselves. The other tests cover the
 * personal-centre list of the user's own tips, with a second page, and opening an id that no row
 * has.
 */
package com.bririvo.luzhounews.youjiangbaoliao;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.geren.PersonCenterDetailActivity;
import com.bririvo.luzhounews.geren.WodebaoliaoActivity;
import com.bririvo.luzhounews.geren.WodebaoliaoDetailActivity;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** News tips: the list (YoujiangbaoliaoActivity), a tip's detail (BaoliaoDetailActivity) and my tips. */
@RunWith(RobolectricTestRunner.class)
public class BaoliaoTest {
	/**
	 * The live "baoliao" list from ApiServer.table, which returns the stored list itself, so rows
	 * added here later (as the paging test does) reach the server's handlers.
	 */
	private List<Map<String, Object>> tips;
	/**
	 * Signed in by the tests that need a user; its userid 5 matches tip 32 and not tip 31, whose
	 * userid is empty.
	 */
	private Map<String, Object> user;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		tips = ApiServer.table("baoliao");
		// Drops any rows already in the table, so the list assertions count exactly the rows added
		// below.
		tips.clear();
		// dates near noon UTC, the same day in every time zone
		tips.add(row("identity", "31", "userid", "", "title", "Dark street", "content", "<p>No lights</p>", "date", "1400068800", "state", "已转交"));
		// Its date is 86400 seconds after tip 31's, one day later, which the list shows as
		// 2014-05-15 against 2014-05-14. Its empty state is shown as 未回应.
		tips.add(row("identity", "32", "userid", "5", "title", "Flooded gate", "content", "Water", "date", "1400155200", "state", ""));
		// list_identity ties this comment to tip 31, and it appears in that tip's detail.
		ApiServer.table("baoliao_comment").add(row("list_identity", "31", "userid", "", "username", "Zhang",
				"content", "Seen it too", "setup_date", "2014-05-15 10:00"));
		user = row("userid", "5", "token", "tk5", "uname", "13800000005", "fullname", "Wang", "is_real_name", "Y");
	}

	/** The texts of the list's data rows, one a line, the time of day left out. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Starts after the header views and stops before the footers, so only data rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Line breaks inside a row become spaces, and any " HH:mm:ss" is cut, so " 10:00:00"
			// after a date disappears and the assertions need no clock time.
			sb.append(Screens.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').replaceAll(" \\d\\d:\\d\\d:\\d\\d", "").trim()).append('\n');
		}
		return sb.toString();
	}

	private static int count(ListView list) {
		// Data rows only: for example, 3 adapter items with 1 header and no footer give 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private Intent tipFromTheList() throws InterruptedException {
		YoujiangbaoliaoActivity tipsScreen = Robolectric.buildActivity(YoujiangbaoliaoActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) tipsScreen.findViewById(R.id.listview_baoliao)).getRefreshableView();
		// Proceeds only once at least one data row exists.
		Screens.until(() -> count(list) > 0);
		// Tip 32 comes before 31. It has both the higher identity and the later date, so this does
		// not show which of them sets the order.
		assertEquals("Flooded gate 发布时间：2014-05-15 未回应\nDark street 发布时间：2014-05-14 已转交\n", rows(list));
		// The position counts header views. The intent check below shows that position 2 opens tip
		// 31, the second data row.
		list.performItemClick(null, 2, 2);
		// Takes the intent the list started; the checks below prove that the tip's id and title
		// travel as extras.
		Intent intent = shadowOf(tipsScreen).getNextStartedActivity();
		assertEquals(BaoliaoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("31 Dark street", intent.getStringExtra("id") + " " + intent.getStringExtra("title"));
		return intent;
	}

	@Test
	public void tipsListShowsEveryTipAndOpensOne() throws Exception {
		Intent intent = tipFromTheList();
		// The list's intent is passed in unchanged, so the detail learns which tip to show only
		// from its extras.
		BaoliaoDetailActivity detail = Robolectric.buildActivity(BaoliaoDetailActivity.class, intent).setup().get();
		WebView web = detail.findViewById(R.id.baoliao_detail_web_content);
		Screens.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The tip's HTML content reaches the WebView unchanged, as the data of
		// loadDataWithBaseURL.
		assertEquals("<p>No lights</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The WebView's content is not among these texts. The date shows without the time, and the
		// comment lists author, setup_date and text, in that order.
		assertEquals("Dark street\n2014-05-14\n评论\nZhang\n2014-05-15 10:00\nSeen it too\n", Screens.texts(detail.findViewById(R.id.scroll_baoliao)));
	}

	@Test
	public void aCommentNeedsALoginAndTextThenShows() throws Exception {
		Intent intent = tipFromTheList();
		BaoliaoDetailActivity detail = Robolectric.buildActivity(BaoliaoDetailActivity.class, intent).setup().get();
		Screens.until(() -> detail.findViewById(R.id.lin_baoliao_pinglun).getVisibility() == View.VISIBLE);
		EditText edit = detail.findViewById(R.id.edit_pinglun);
		edit.setText("Fixed now");
		// With text entered but nobody signed in, submitting starts the login screen instead of
		// posting.
		detail.findViewById(R.id.btn_sub).performClick();
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(detail));
		Screens.signIn(user);
		edit.setText("");
		// Now signed in with an empty box, the submit is refused with a toast.
		detail.findViewById(R.id.btn_sub).performClick();
		assertEquals("请填写评论内容!", ShadowToast.getTextOfLatestToast());
		edit.setText("Fixed now");
		detail.findViewById(R.id.btn_sub).performClick();
		Screens.untilToast("评论成功");
		// A successful post empties the box.
		assertEquals("", edit.getText().toString());
		// A fresh activity from the same intent loads the comments again, proving the new one was
		// stored.
		BaoliaoDetailActivity again = Robolectric.buildActivity(BaoliaoDetailActivity.class, intent).setup().get();
		Screens.until(() -> Screens.texts(again.findViewById(R.id.lin_evalution_item)).contains("Wang"));
		// The new comment is row 1 of "baoliao_comment", after Zhang's. Its setup_date is read
		// back from the table because it is set when the comment is posted, and its name is the
		// user's fullname, Wang.
		assertTrue(Screens.texts(again.findViewById(R.id.lin_evalution_item)).endsWith("Seen it too\nWang\n"
				+ ApiServer.table("baoliao_comment").get(1).get("setup_date") + "\nFixed now\n"));
	}

	@Test
	public void myTipsAreTheUsersOwnPagedAndOpenTheirDetail() throws Exception {
		PersonCenterDetailActivity person = Robolectric.buildActivity(PersonCenterDetailActivity.class).setup().get();
		// The personal-centre entry asks for a login first, like the comment button.
		person.findViewById(R.id.lin_person_3).performClick();
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(person));
		Screens.signIn(user);
		person.findViewById(R.id.lin_person_3).performClick();
		Intent mine = shadowOf(person).getNextStartedActivity();
		assertEquals(WodebaoliaoActivity.class.getName(), mine.getComponent().getClassName());
		// Adds 20 more tips for user 5 (identities 101 to 120, all dated like tip 31). User 5 then
		// has 21 tips, so one page cannot hold them all.
		for (int i = 1; i <= 20; i++) {
			tips.add(row("identity", String.valueOf(100 + i), "userid", "5", "title", "Tip " + i, "content", "Text " + i, "date", "1400068800", "state", ""));
		}
		WodebaoliaoActivity my = Robolectric.buildActivity(WodebaoliaoActivity.class, mine).setup().get();
		ListView list = my.findViewById(R.id.wodebaoliao_item_lv);
		// The first load shows 20 of the 21 tips, leaving one for a second page.
		Screens.until(() -> count(list) == 20);
		// These rows share a date, and Tip 20, the last added with the highest identity, comes
		// first.
		assertTrue(rows(list).startsWith("Tip 20 发布时间：2014-05-14 未回应\nTip 19 "));
		// The last adapter item is the footer, shown while more rows remain.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		Screens.until(() -> count(list) == 21);
		// Clicking the footer brings the 21st tip. Tip 32 comes last although its date is the
		// latest, so this list is not ordered by date.
		assertTrue(rows(list).endsWith("Tip 1 发布时间：2014-05-14 未回应\nFlooded gate 发布时间：2014-05-15 未回应\n"));
		// The footer hides once the last page is in.
		assertEquals(View.GONE, footer.getVisibility());
		// The intent below shows that position 21 opens tip 32, the last data row.
		list.performItemClick(null, 21, 21);
		Intent intent = shadowOf(my).getNextStartedActivity();
		assertEquals("32 Flooded gate", intent.getStringExtra("id") + " " + intent.getStringExtra("title"));
		WodebaoliaoDetailActivity detail = Robolectric.buildActivity(WodebaoliaoDetailActivity.class, intent).setup().get();
		TextView content = detail.findViewById(R.id.wodebaoliao_detail_tv_content);
		Screens.until(() -> content.getText().length() > 0);
		assertEquals("Water", content.getText().toString());
		assertEquals("Flooded gate", ((TextView) detail.findViewById(R.id.wodebaoliao_detail_tv_title)).getText().toString());
		// Only the date is fixed; the time after the space depends on the time zone.
		assertTrue(((TextView) detail.findViewById(R.id.wodebaoliao_detail_tv_time)).getText().toString().startsWith("2014-05-15 "));
	}

	@Test
	public void aDeletedTipOpensWithNoError() throws Exception {
		Screens.signIn(user);
		// No row has id 99, so both detail screens are opened for a tip that does not exist.
		Intent deleted = new Intent().putExtra("id", "99").putExtra("title", "Gone");
		Robolectric.buildActivity(WodebaoliaoDetailActivity.class, deleted).setup();
		// Each screen must have shown a dialog, since getLatestDialog gives null when none was
		// shown. The test moves on once that dialog is dismissed.
		Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		Robolectric.buildActivity(BaoliaoDetailActivity.class, deleted).setup();
		Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Neither screen showed any toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
