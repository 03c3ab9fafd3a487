/*
 * Builds and shows a yes/no alert asking whether to delete all information. Each button press is
 * forwarded to the registered callback. setCallBack must be called before either button is
 * pressed, because both handlers call callBack directly.
 */
package com.bririvo.luzhounews.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DelAllDialog {
	/**
	 * btn_shi runs for the positive button and btn_fou for the negative one. Each receives the
	 * dialog that was clicked.
	 */
	public interface dialogCallBack {
		public void btn_shi(DialogInterface dialog);
		public void btn_fou(DialogInterface dialog);
	}
	
	dialogCallBack callBack;
	
	public void setCallBack(dialogCallBack back) {
		this.callBack = back;
	}

	public void dialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setMessage("是否删除所有信息?");
		builder.setPositiveButton("是", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				callBack.btn_shi(dialog);
			}
		});
		builder.setNegativeButton("否", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				callBack.btn_fou(dialog);
			}
		});
		builder.create().show();
	}
}
