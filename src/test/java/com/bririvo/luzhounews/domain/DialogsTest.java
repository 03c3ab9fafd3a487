/*
 * Drives the three dialog helpers under Robolectric, checking what each shows and which callback
 * each choice reaches. The delete-all dialog is opened once per button, positive then negative,
 * and the image dialog once per item, 0 then 1, so every click appends one word to the shared
 * chosen list in that order. The share dialog is opened once, and only its title and items are
 * read.
 */
package com.bririvo.luzhounews.domain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The domain dialogs: what each shows, and the choice handed to the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Shared by both callbacks, so its final order ties each click to the callback it reached.
	 */
	private final List<String> chosen = new ArrayList<String>();

	private static AlertDialog shown() {
		// Runs pending main-looper work first, so the dialog just requested is shown before the
		// latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String items(AlertDialog dialog) {
		// Arrays.toString renders the items as "[a, b]", the form the item assertions compare
		// against.
		return Arrays.toString(shadowOf(dialog).getItems());
	}

	@Test
	public void dialogsShowTheirChoicesAndHandTheChoiceToTheCallback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DelAllDialog delAll = new DelAllDialog();
		delAll.setCallBack(new DelAllDialog.dialogCallBack() {
			public void btn_shi(DialogInterface dialog) {
				chosen.add("yes");
			}

			public void btn_fou(DialogInterface dialog) {
				chosen.add("no");
			}
		});
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			delAll.dialog(activity);
			AlertDialog dialog = shown();
			assertEquals("提示信息", shadowOf(dialog).getTitle().toString());
			assertEquals("是否删除所有信息?", shadowOf(dialog).getMessage().toString());
			// The positive button must read 是 and the negative 否.
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "是" : "否", dialog.getButton(button).getText().toString());
			dialog.getButton(button).performClick();
			// Idling after the click lets the callback run before the next round opens another
			// dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}

		ImageDialog image = new ImageDialog();
		image.setCallBack(new ImageDialog.dialogCallBack() {
			public void btn_paizhao(DialogInterface dialog) {
				chosen.add("camera");
			}

			public void btn_tuku(DialogInterface dialog) {
				chosen.add("gallery");
			}
		});
		for (int item = 0; item < 2; item++) {
			image.dialog(activity);
			AlertDialog dialog = shown();
			assertEquals("提示信息", shadowOf(dialog).getTitle().toString());
			assertEquals("[拍照, 图库]", items(dialog));
			// Item 0 must reach btn_paizhao and item 1 btn_tuku, which the chosen-list check below
			// confirms.
			shadowOf(dialog).clickOnItem(item);
		}
		assertEquals("[yes, no, camera, gallery]", chosen.toString());

		// This dialog is opened through a static method with no callback, so only its content is
		// checked.
		FenxiangDialog.myFenxiangDialog(activity);
		AlertDialog share = shown();
		assertEquals("分享到:", shadowOf(share).getTitle().toString());
		assertEquals("[新浪微博, 微信朋友圈]", items(share));
	}
}
