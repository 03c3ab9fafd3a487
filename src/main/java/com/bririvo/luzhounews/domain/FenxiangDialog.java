/*
 * Shows a list dialog titled for sharing, with two target entries. The item listener receives the
 * tapped entry's index, 0 for the first string and 1 for the second.
 */
package com.bririvo.luzhounews.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FenxiangDialog {
	/**
	 * 分享到：
	 * 
	 * @param context
	 */
	public static void myFenxiangDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("分享到:");
		builder.setItems(new String[] { "新浪微博", "微信朋友圈" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of the items array.
						switch (which) {
						case 0:
							break;
						case 1:
							break;

						default:
							break;
						}
					}
				});
		builder.create().show();
	};
}
