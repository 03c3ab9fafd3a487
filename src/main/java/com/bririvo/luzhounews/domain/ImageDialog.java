/*
 * Shows a list dialog with two choices. Tapping index 0 calls btn_paizhao and index 1 calls
 * btn_tuku on the registered callback. setCallBack must be called before dialog is shown, since
 * the item handler uses callBack without a check.
 */
package com.bririvo.luzhounews.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ImageDialog {
	public interface dialogCallBack {
		public void btn_paizhao(DialogInterface dialog);

		public void btn_tuku(DialogInterface dialog);
	}

	dialogCallBack callBack;

	public void setCallBack(dialogCallBack back) {
		this.callBack = back;
	}

	public void dialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setItems(new String[] { "拍照", "图库" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in the items array, so reordering the strings
						// changes which callback fires.
						switch (which) {
						case 0:
							callBack.btn_paizhao(dialog);
							break;
						case 1:
							callBack.btn_tuku(dialog);
							break;

						default:
							break;
						}
					}
				});
		builder.create().show();
	}
}
