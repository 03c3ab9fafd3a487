/*
 * Tests the government question list and its answer screen against the test server's wenda and
 * wenda_comment tables, which setUp refills with two questions and one evaluation. Tests open
 * GovernmentActivity, wait for its pull-to-refresh list to fill and read the list through rows.
 * Departments are picked in a popup by choose. logIn signs user 5 in and writes the preferences
 * behind the login and real-name checks, so each test sets those gates by when and how it calls
 * logIn.
 */
package com.bririvo.luzhounews.wenzheng;

import static com.bririvo.luzhounews.Screens.row;
import static com.bririvo.luzhounews.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.luzhounews.Common;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.login.CheckLoginActivity;
import com.bririvo.luzhounews.login.CheckRealActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Government questions (GovernmentActivity) and the answer screen (GovernmentDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class GovernmentTest {
	private SharedPreferences preferences;
	/**
	 * Passed to Screens.signIn by logIn. The real-name state the screens check comes from the
	 * preference logIn writes, not from this row's is_real_name.
	 */
	private Map<String, Object> user;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		preferences = Common.getSharedPreferences(RuntimeEnvironment.getApplication());
		// Both tables are emptied first, so list order and row indexes below depend only on these
		// rows.
		ApiServer.table("wenda").clear();
		ApiServer.table("wenda_comment").clear();
		// dates at noon UTC, the same day in every time zone
		ApiServer.table("wenda").add(row("id", "11", "catid", "1", "title", "Bus stop", "content", "<p>When?</p>",
				"date", "1400068800", "steps", 3, "reply", "<p>Next month.</p>", "userid", ""));
		// Question 12 is a day newer than 11 and has no reply. The list shows it first and as
		// still in progress, while 11, with steps 3 and a reply, shows as replied.
		ApiServer.table("wenda").add(row("id", "12", "catid", "2", "title", "Night noise", "content", "<p>Loud</p>",
				"date", "1400155200", "steps", 0, "reply", "", "userid", ""));
		// The single evaluation belongs to question 11 and is listed on its answer screen.
		ApiServer.table("wenda_comment").add(row("list_identity", "11", "userid", "", "username", "Zhang", "point", 5,
				"content", "Quick answer", "setup_date", "2014-05-15 10:00"));
		user = row("userid", "5", "token", "tk5", "uname", "13800000005", "fullname", "Wang", "is_real_name", "Y");
	}

	private void logIn(String realName) {
		Screens.signIn(user);
		// An N in _IS_REAL_NAME sends a submit to the real-name screen and a Y lets it through.
		// Evaluating needs only the login.
		preferences.edit().putString("_USER_NAME", "Wang").putString("_PHONE_NUMBER", "13800000005").putString("_IS_REAL_NAME", realName).commit();
	}

	/** The texts of the list's data rows (headers and footers left out), one string per row. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Starting at the header count and stopping before the footers keeps the refresh header
		// and any footer rows out.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// A row's texts are joined with spaces and trimmed, so it reads like "Bus stop
			// 2014-05-14" followed by its status.
			sb.append(Screens.texts(adapter.getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		}
		return sb.toString();
	}

	private static GovernmentActivity open() throws InterruptedException {
		GovernmentActivity gov = Robolectric.buildActivity(GovernmentActivity.class).setup().get();
		ListView list = questions(gov);
		// At least one data row beyond headers and footers means the first load has arrived.
		Screens.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return gov;
	}

	private static ListView questions(GovernmentActivity gov) {
		return ((PullToRefreshListView) gov.findViewById(R.id.listview_left)).getRefreshableView();
	}

	/** Opens a department popup by tapping the view and chooses the row at the position. */
	private static void choose(GovernmentActivity gov, int tap, int position) throws InterruptedException {
		// Keeping the popup shown before the tap lets the wait pass only for a new popup, not one
		// left from an earlier choice.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		gov.findViewById(tap).performClick();
		Screens.until(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p != before && p.isShowing();
		});
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bumen_pop_lv);
		// Both department pickers list the same three departments. Position 0 gives catid 1 and
		// position 1 gives catid 2, as the filter and the stored question show.
		assertEquals("市交通运输局\n市环境保护局\n市教育局\n", rows(list));
		list.performItemClick(null, position, position);
	}

	@Test
	public void introQuestionsAndSearchByTypeAndByText() throws Exception {
		GovernmentActivity gov = open();
		ListView list = questions(gov);
		// Newest first: question 12 from the 15th above question 11 from the 14th.
		assertEquals("Night noise 2014-05-15 处理中\nBus stop 2014-05-14 已回复\n", rows(list));
		// btn_right switches to the asking side, which loads the intro into a WebView; btn_left
		// switches back to the list.
		gov.findViewById(R.id.btn_right).performClick();
		WebView intro = gov.findViewById(R.id.web_remark);
		Screens.until(() -> shadowOf(intro).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>向政府部门提出问题，部门在线答复。</p>", shadowOf(intro).getLastLoadDataWithBaseURL().data);
		gov.findViewById(R.id.btn_left).performClick();
		// The first department filters the list to catid 1, leaving question 11.
		choose(gov, R.id.tv_type, 0);
		assertEquals("市交通运输局", ((TextView) gov.findViewById(R.id.tv_type)).getText().toString());
		Screens.until(() -> rows(list).equals("Bus stop 2014-05-14 已回复\n"));
		// The text matches neither the title nor the content of question 12, only the name of its
		// department, which the search is expected to cover.
		type(gov, R.id.edit_search, "环境");
		gov.findViewById(R.id.btn_search).performClick();
		Screens.until(() -> rows(list).equals("Night noise 2014-05-15 处理中\n"));
		type(gov, R.id.edit_search, "");
		gov.findViewById(R.id.btn_search).performClick();
		// An empty search is refused with a toast.
		assertEquals("请填写搜索内容!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askingNeedsALoginARealNameAndEveryField() throws Exception {
		GovernmentActivity gov = open();
		gov.findViewById(R.id.btn_right).performClick();
		gov.findViewById(R.id.btn_submit).performClick();
		// Not signed in, submitting starts the login screen before any field is checked.
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(gov));
		logIn("N");
		gov.findViewById(R.id.btn_submit).performClick();
		assertEquals(CheckRealActivity.class.getName(), Screens.started(gov));
		logIn("Y");
		gov.findViewById(R.id.btn_submit).performClick();
		// The fields are checked in order, department, title and then content, with one toast
		// each.
		assertEquals("请录入问政部门", ShadowToast.getTextOfLatestToast());
		choose(gov, R.id.tv_department, 1);
		gov.findViewById(R.id.btn_submit).performClick();
		assertEquals("请录入问政标题", ShadowToast.getTextOfLatestToast());
		type(gov, R.id.edit_department_title, "River smell");
		gov.findViewById(R.id.btn_submit).performClick();
		assertEquals("请录入问政内容", ShadowToast.getTextOfLatestToast());
		// None of the refused submits added a question.
		assertEquals(2, ApiServer.table("wenda").size());
	}

	@Test
	public void aLoggedInRealNameUserAsksAndTheQuestionShows() throws Exception {
		logIn("Y");
		GovernmentActivity gov = open();
		gov.findViewById(R.id.btn_right).performClick();
		// Department position 1 gives the stored question catid 2.
		choose(gov, R.id.tv_department, 1);
		assertEquals("市环境保护局", ((TextView) gov.findViewById(R.id.tv_department)).getText().toString());
		type(gov, R.id.edit_department_title, "River smell");
		type(gov, R.id.edit_content, "The river smells at night.");
		gov.findViewById(R.id.btn_submit).performClick();
		Screens.untilToast("提交问政成功!");
		// A successful submit clears the title field.
		assertEquals("", ((TextView) gov.findViewById(R.id.edit_department_title)).getText().toString());
		Map<String, Object> asked = ApiServer.table("wenda").get(2);
		// The new question is appended at index 2 with user 5's id and phone.
		assertEquals("2 River smell The river smells at night. 5 13800000005", asked.get("catid") + " " + asked.get("title") + " "
				+ asked.get("content") + " " + asked.get("userid") + " " + asked.get("phone"));
		// A freshly opened list shows the new question first.
		assertTrue(rows(questions(open())).startsWith("River smell "));
	}

	@Test
	public void answerShowsWithItsEvaluationsAndANewEvaluationThenShows() throws Exception {
		GovernmentActivity gov = open();
		// Position 2 is the second data row after the header, question 11, whose id the detail
		// screen gets as a string extra.
		questions(gov).performItemClick(null, 2, 2);
		Intent intent = shadowOf(gov).getNextStartedActivity();
		assertEquals("11", intent.getStringExtra("id"));
		GovernmentDetailActivity detail = Robolectric.buildActivity(GovernmentDetailActivity.class, intent).setup().get();
		WebView reply = detail.findViewById(R.id.web_government_detail_reply);
		Screens.until(() -> shadowOf(reply).getLastLoadDataWithBaseURL() != null);
		// The reply and the question's content are loaded into their WebViews as HTML data.
		assertEquals("<p>Next month.</p>", shadowOf(reply).getLastLoadDataWithBaseURL().data);
		assertEquals("<p>When?</p>", shadowOf((WebView) detail.findViewById(R.id.web_government_content)).getLastLoadDataWithBaseURL().data);
		assertEquals("Bus stop\n2014-05-14\n回复\n评价\nZhang\n2014-05-15 10:00\nQuick answer\n查看更多\n", Screens.texts(detail.findViewById(R.id.scroll_government)));
		detail.findViewById(R.id.btn_evaluation).performClick();
		// Evaluating needs a login first but no real name; logIn("N") below is enough.
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(detail));
		logIn("N");
		detail.findViewById(R.id.btn_evaluation).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) dialog.findViewById(R.id.ratingbar_evaluation_dialog)).setRating(4);
		((EditText) dialog.findViewById(R.id.edit_evaluation_content)).setText("Good");
		dialog.findViewById(R.id.btn_ok).performClick();
		Screens.untilToast("评价成功");
		// A new detail screen for the same intent reloads the evaluations, which now include
		// Wang's.
		GovernmentDetailActivity again = Robolectric.buildActivity(GovernmentDetailActivity.class, intent).setup().get();
		Screens.until(() -> Screens.texts(again.findViewById(R.id.lin_evalution_item)).contains("Wang"));
		List<Map<String, Object>> comments = ApiServer.table("wenda_comment");
		// The new evaluation is stored after Zhang's, at index 1, with the rating as its point.
		assertEquals("4 Good", comments.get(1).get("point") + " " + comments.get(1).get("content"));
		// The second child of the evaluation list is the new evaluation, showing rating 4.
		assertEquals(4f, ((RatingBar) ((android.view.ViewGroup) again.findViewById(R.id.lin_evalution_item)).getChildAt(1)
				.findViewById(R.id.rbar_comment_evalution)).getRating(), 0);
	}
}
