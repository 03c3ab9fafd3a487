package com.bririvo.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.droidcore.R;

/**
 * A small dialog with a turning picture and a line of text, shown while the app waits.
 */
public class FreeDialog extends Dialog {

	/**
	 * Private, so every dialog is built by createDialog with its layout and running animation.
	 */
	private FreeDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	public static FreeDialog createDialog(Context context, String title) {
		FreeDialog dialog = new FreeDialog(context);
		dialog.setContentView(R.layout.freedialog);
		dialog.setCancelable(true);
		((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(title);
		ImageView anim = (ImageView) dialog.findViewById(R.id.img_dialog_anim);
		anim.setBackgroundResource(R.drawable.progress_round);
		((AnimationDrawable) anim.getBackground()).start();
		return dialog;
	}
}
