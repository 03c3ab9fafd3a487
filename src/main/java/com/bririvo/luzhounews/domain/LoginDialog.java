/*
 * Asks the user to log in through a two-button alert; only the login button starts
 * CheckLoginActivity, and both buttons dismiss the dialog first.
 */
package com.bririvo.luzhounews.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bririvo.luzhounews.login.CheckLoginActivity;

public class LoginDialog {
	/**
	 * 未登录提示: 登录 opens the login screen, 取消 closes the dialog.
	 * 
	 * @param context
	 */
	public static void myLoginDialog(final Context context) {
		// The dialog is built, shown at once and not kept, so the context has to be one that can
		// show a window, such as an activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setMessage("您还没有登录，是否现在登录?");
		builder.setPositiveButton("登录", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				// The intent gets no new-task flag, so the given context must be able to start
				// activities directly.
				context.startActivity(new Intent(context, CheckLoginActivity.class));
			}
		});
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
