/*
 * Finishes the given activity when a dialog is cancelled or any of its buttons is clicked, so one
 * instance can serve as both listeners on the same dialog.
 */
package me.andpay.ma.fastpay.sdk.camera;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener  {
	
	
	private final Activity activity;
	
	public FinishOnDismissListener(Activity activity) {
		this.activity = activity;
	}
	
	
	private void finishActivity() {
		activity.finish();
	}
	
	
    @Override
    public void onCancel(DialogInterface dialog) {
    	finishActivity();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	finishActivity();
    }
}
