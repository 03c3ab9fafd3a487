/*
 * Tests the voting screen and its results against vote and voteitem rows put in before each test:
 * vote 40 is single choice with Dumpling (3 votes) and Rice cake, vote 41 is multiple choice with
 * Riverside and Hill. Each test opens a vote the way a push does and waits for its tip. Counts are
 * read straight from the items list, which the server keeps using, so a count going from 0 to 1
 * shows a vote reached it. Further tests cover a second vote refused, a vote with one item, and
 * the choice and login checks before anything is sent.
 */
package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bririvo.luzhounews.huishenghuo.ToupiaoJieguo;
import com.bririvo.luzhounews.huishenghuo.WoyaotoupiaoActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Votes: single and multiple choice, one vote per user, and the result counts. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	/**
	 * The server's voteitem rows, kept so tests can read counts after a vote, or add and remove
	 * items before opening one.
	 */
	private List<Map<String, Object>> items;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		// ismultiple 0 gives vote 40 a radio group; 1 gives vote 41 a grid of choices.
		HuiData.table("vote", row("identity", "40", "title", "Best snack", "votetip", "one vote each", "ismultiple", "0", "mydescribe", ""),
				row("identity", "41", "title", "Best parks", "votetip", "pick any", "ismultiple", "1", "mydescribe", ""));
		items = HuiData.table("voteitem", row("identity", "401", "vote_identity", "40", "title", "Dumpling", "count", 3),
				row("identity", "402", "vote_identity", "40", "title", "Rice cake", "count", 0),
				row("identity", "411", "vote_identity", "41", "title", "Riverside", "count", 0),
				row("identity", "412", "vote_identity", "41", "title", "Hill", "count", 0));
	}

	/** Opened as a pushed vote opens it. */
	private static WoyaotoupiaoActivity vote(String id) throws InterruptedException {
		// The push flag and id extra are what a pushed vote carries.
		WoyaotoupiaoActivity vote = Robolectric.buildActivity(WoyaotoupiaoActivity.class, new Intent().putExtra("push", true).putExtra("id", id))
				.setup().get();
		TextView tip = (TextView) vote.findViewById(R.id.zy_tishi);
		// The tip fills only once the vote has come from the server, so waiting for it waits for
		// the vote.
		Screens.until(() -> tip.getText().length() > 0);
		return vote;
	}

	@Test
	public void singleChoiceVoteCountsAndItsResultShowsTheShares() throws Exception {
		HuiData.login(0);
		WoyaotoupiaoActivity vote = vote("40");
		// The screen puts *重要提示: before the votetip.
		assertEquals("*重要提示:one vote each", ((TextView) vote.findViewById(R.id.zy_tishi)).getText().toString());
		RadioGroup group = (RadioGroup) vote.findViewById(R.id.toupiao_rg);
		// Child 1 is Rice cake, the second item.
		group.check(group.getChildAt(1).getId());
		vote.findViewById(R.id.commit_toupiao).performClick();
		Screens.untilToast("投票成功");
		// Rice cake's count goes from 0 to 1 in the server's list.
		assertEquals(1, items.get(1).get("count"));
		vote.findViewById(R.id.commit_toupiao).performClick();
		// A second submit by the same user is refused.
		Screens.untilToast("您已经投过票了");

		vote.findViewById(R.id.select).performClick();
		Intent opened = shadowOf(vote).getNextStartedActivity();
		// The results screen is opened with the vote's identity.
		assertEquals("40", opened.getStringExtra("identity"));
		ToupiaoJieguo result = Robolectric.buildActivity(ToupiaoJieguo.class, opened).setup().get();
		LinearLayout rows = (LinearLayout) result.findViewById(R.id.jiguo);
		Screens.until(() -> Screens.texts(rows).contains("Rice cake"));
		// Shares come from counts: Dumpling 3 of 4 is 75%, Rice cake 1 of 4 is 25%.
		assertEquals("Dumpling获赞比例75%\nRice cake获赞比例25%\n", Screens.texts(rows));
	}

	@Test
	public void multipleChoiceVoteCountsEveryChosenItem() throws Exception {
		HuiData.login(0);
		// more choices than the screen holds, so most rows are never laid out
		for (int i = 0; i < 30; i++) {
			items.add(row("identity", String.valueOf(420 + i), "vote_identity", "41", "title", "Spot " + i, "count", 0));
		}
		WoyaotoupiaoActivity vote = vote("41");
		GridView grid = (GridView) vote.findViewById(R.id.gridview);
		// Lets the grid lay out its first children, so getChildAt(0) and getChildAt(1) are real
		// views for the clicks.
		ShadowLooper.idleMainLooper();
		// Positions 0 and 1 are Riverside and Hill, the first two items of vote 41.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		vote.findViewById(R.id.commit_toupiao).performClick();
		Screens.untilToast("投票成功");
		// List items 2 and 3 are Riverside and Hill; both count one, so each chosen item was
		// counted.
		assertEquals(1, items.get(2).get("count"));
		assertEquals(1, items.get(3).get("count"));
	}

	@Test
	public void aVoteWithOneChoiceShowsIt() throws Exception {
		// Removes Rice cake, leaving vote 40 with Dumpling alone.
		items.remove(1);
		WoyaotoupiaoActivity vote = vote("40");
		// The lone item still shows as a choice.
		assertEquals("Dumpling\n", Screens.texts(vote.findViewById(R.id.toupiao_rg)));
	}

	@Test
	public void votingNeedsAChoiceAndALogin() throws Exception {
		WoyaotoupiaoActivity vote = vote("40");
		vote.findViewById(R.id.commit_toupiao).performClick();
		// With no choice made, 请选择! shows at once, before any login check.
		assertEquals("请选择!", ShadowToast.getTextOfLatestToast());
		RadioGroup group = (RadioGroup) vote.findViewById(R.id.toupiao_rg);
		group.check(group.getChildAt(0).getId());
		vote.findViewById(R.id.commit_toupiao).performClick();
		assertEquals("您还没有登录，是否现在登录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dumpling keeps its seeded 3, so nothing was sent.
		assertEquals(3, items.get(0).get("count"));
	}
}
