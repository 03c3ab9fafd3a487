/*
 * Base activity that implements ProcessBarIntf with one loading dialog held in freeDialog.
 * startLoading and startSubmit create the dialog on first use and reuse it afterwards.
 * stopLoadAndHide and closeAll dismiss it and clear the field, so the next start builds a new one.
 */
package com.bririvo.activity;

import android.app.Activity;

import com.bririvo.activity.intf.ProcessBarIntf;
import com.bririvo.util.FreeDialog;

public class UtilsActivity extends Activity implements ProcessBarIntf{
	private FreeDialog freeDialog;

	@Override
	public void startLoading() {
		if(freeDialog==null){
			freeDialog=FreeDialog.createDialog(this, "加载中");
		}		
		freeDialog.show();	
	}

	@Override
	public void stopLoadAndHide() {
		if(freeDialog!=null){
			freeDialog.dismiss();
			freeDialog=null;
		}
	}
	
	
	@Override
	public void startSubmit() {
		// Like startLoading, a dialog already showing is reused, so stopLoadAndHide can dismiss it.
		if(freeDialog==null){
			freeDialog = FreeDialog.createDialog(this, "加载中");
		}
		freeDialog.show();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Runs after super.onDestroy, so a dialog still open when the activity ends is dismissed
		// and released.
		closeAll();
	}
	
	@Override
	public void closeAll(){
		if(freeDialog!=null){
			freeDialog.dismiss();
			freeDialog=null;
		}
	}

}
