/*
 * Robolectric test of the voting screen, against ApiServer tables. setUp seeds vote 60 with two
 * items that have 2 and 0 votes. The test opens the screen with extra "identity" "60" and checks
 * the title, options, tip and description. Submit is then tried with no choice, with nobody signed
 * in, and finally as a signed-in user. The test ends by checking the intent of the results screen.
 */
package com.bririvo.luzhounews.youjiangbaoliao;

import static com.bririvo.luzhounews.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.huishenghuo.ToupiaoJieguo;
import com.bririvo.luzhounews.login.CheckLoginActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** The vote (VoteActivity), opened with a vote's identity as the hui live list opens it. */
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {
	/**
	 * The live "voteitem" rows, read after voting to see the counts the server stored.
	 */
	private List<Map<String, Object>> items;
	private Map<String, Object> user;

	@Before
	public void setUp() throws Exception {
		Screens.server();
		ApiServer.table("vote").clear();
		ApiServer.table("vote").add(row("identity", "60", "title", "Best bridge", "votetip", "One vote each", "ismultiple", "0", "mydescribe", "<p>Pick one</p>"));
		items = ApiServer.table("voteitem");
		items.clear();
		items.add(row("identity", "601", "vote_identity", "60", "title", "Old bridge", "count", 2));
		items.add(row("identity", "602", "vote_identity", "60", "title", "New bridge", "count", 0));
		user = row("userid", "5", "token", "tk5", "uname", "13800000005", "fullname", "Wang");
	}

	@Test
	public void itemsShowAndALoggedInChoiceIsCounted() throws Exception {
		VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, new Intent().putExtra("identity", "60")).setup().get();
		RadioGroup group = vote.findViewById(R.id.rgp_vote);
		// Two buttons, one for each item whose vote_identity is 60.
		Screens.until(() -> group.getChildCount() == 2);
		// Title, item titles in table order, then the votetip. mydescribe is absent because it
		// goes to the WebView.
		assertEquals("Best bridge\nOld bridge\nNew bridge\nOne vote each\n", Screens.texts((View) group.getParent()));
		assertEquals("<p>Pick one</p>", shadowOf((WebView) vote.findViewById(R.id.web_vote)).getLastLoadDataWithBaseURL().data);
		vote.findViewById(R.id.tv_vote_submit).performClick();
		// Submitting with no button checked is refused with this toast.
		assertEquals("请选择后提交!", ShadowToast.getTextOfLatestToast());
		((RadioButton) group.getChildAt(1)).setChecked(true);
		vote.findViewById(R.id.tv_vote_submit).performClick();
		// With New bridge checked but nobody signed in, submit starts the login screen.
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(vote));
		Screens.signIn(user);
		vote.findViewById(R.id.tv_vote_submit).performClick();
		Screens.untilToast("投票成功");
		// The vote for New bridge (child 1, item 602) raised its count from 0 to 1, and Old bridge
		// keeps 2.
		assertEquals("2 1", items.get(0).get("count") + " " + items.get(1).get("count"));
		vote.findViewById(R.id.tv_vote_see).performClick();
		Intent result = shadowOf(vote).getNextStartedActivity();
		// The results screen gets the same identity, 60, as the vote.
		assertEquals(ToupiaoJieguo.class.getName() + " 60", result.getComponent().getClassName() + " " + result.getStringExtra("identity"));
	}
}
