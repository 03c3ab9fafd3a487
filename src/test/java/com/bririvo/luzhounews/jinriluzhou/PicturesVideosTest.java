/*
 * Checks the picture-set screen, which lists images by set id, and the picture-news and video
 * screens, which load a news row and its comments. open builds a screen as the news list would and
 * waits for its title. Each test then posts a comment after News.login, keeps and shares the item,
 * and reopens the screen to see Li Lei's comment first.
 */
package com.bririvo.luzhounews.jinriluzhou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.Screens;
import com.bririvo.luzhounews.login.CheckLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Picture sets, one picture news and one video, each with its comments. */
@RunWith(RobolectricTestRunner.class)
public class PicturesVideosTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		News.clear();
	}

	/** The screen as the news list opens it, once its title has loaded. */
	private static <T extends Activity> T open(Class<T> screen, String id) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, new Intent().putExtra("push", false).putExtra("id", id)).setup().get();
		TextView title = activity.findViewById(R.id.tv_jinri_title);
		Screens.until(() -> title.length() > 0);
		return activity;
	}

	@Test
	public void aPictureSetShowsItsPicturesAndAPictureNewsItsComments() throws Exception {
		ApiServer.table("image").add(Screens.row("imagelistid", "4", "thumb", "image/4a.png", "description", "Old well"));
		ApiServer.table("image").add(Screens.row("imagelistid", "4", "thumb", "image/4b.png", "description", "North street"));
		// Set 5's picture must not show in set 4.
		ApiServer.table("image").add(Screens.row("imagelistid", "5", "thumb", "image/5a.png", "description", "Elsewhere"));
		JinRiImageActivity set = Robolectric.buildActivity(JinRiImageActivity.class, new Intent().putExtra("id", "4")).setup().get();
		ViewGroup pictures = set.findViewById(R.id.lin_image);
		// Two children: only the rows with imagelistid 4.
		Screens.until(() -> pictures.getChildCount() == 2);
		assertEquals("Old well\nNorth street\n", Screens.texts(pictures));
		// The picture tag is the Uploads address plus the row's thumb path.
		assertEquals("http://127.0.0.1:18080/Uploads/image/4a.png", pictures.getChildAt(0).findViewById(R.id.img_image_title).getTag());

		News.news(2, "34", "photo");
		News.comment("2", 1, "Zhang San", "Lovely");
		JinRiImagePrivateActivity photo = open(JinRiImagePrivateActivity.class, "2");
		// fbtime for id 2 is 2015-03-(10 + 2), and the count follows the single seeded comment.
		assertEquals("News 2\n2015-03-12\n评论1\n", Screens.texts(photo.findViewById(R.id.tv_jinri_title))
				+ Screens.texts(photo.findViewById(R.id.tv_jinri_time)) + Screens.texts(photo.findViewById(R.id.tv_commentcount)));
		// The photo screen loads the news content as data into its web view.
		assertEquals("<p>Body 2</p>", shadowOf((WebView) photo.findViewById(R.id.web_video)).getLastLoadDataWithBaseURL().data);
		assertEquals("Zhang San\n2015-03-02 10:11\nLovely\n", News.firstComment(photo));
		News.login();
		News.postComment(photo, "Like it");
		News.keepAndShare(photo);
		assertEquals("Li Lei", News.firstComment(open(JinRiImagePrivateActivity.class, "2")).split("\n")[0]);
	}

	@Test
	public void aVideoLoadsItsPageAndTakesCommentsFromSignedInUsersOnly() throws Exception {
		News.news(3, "35", "video");
		JinRiluzhouVideoActivity video = open(JinRiluzhouVideoActivity.class, "3");
		assertEquals("News 3\n2015-03-13\n", Screens.texts(video.findViewById(R.id.tv_jinri_title))
				+ Screens.texts(video.findViewById(R.id.tv_jinri_time)));
		// The video page is the news url with "/version/1.2" appended.
		assertEquals("http://127.0.0.1:18080/Uploads/news/3.html/version/1.2", shadowOf((WebView) video.findViewById(R.id.web_video)).getLastLoadedUrl());
		video.findViewById(R.id.btn_evalution).performClick();
		// Commenting while signed out starts the login screen.
		assertEquals(CheckLoginActivity.class.getName(), Screens.started(video));

		News.login();
		News.postComment(video, "Beautiful");
		News.keepAndShare(video);
		// The first seven characters are the name plus its newline.
		assertEquals("Li Lei\n", News.firstComment(open(JinRiluzhouVideoActivity.class, "3")).substring(0, 7));
	}
}
