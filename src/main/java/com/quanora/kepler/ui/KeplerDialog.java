/*
 * Keeps at most one loading dialog in a static field: showing one replaces any other, and closing
 * one releases the reference.
 */
package com.quanora.kepler.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quanora.kepler.R;

/** The loading dialog shown while the modules are checked; one at a time. */
public final class KeplerDialog {
    private static Dialog dialog;

    public static void showProcessDialog(Activity activity) {
        // Any dialog that is still open is dismissed first, so repeated calls never stack dialogs.
        closeProcessDialog();
        dialog = new Dialog(activity, R.style.Custom_Progress);
        dialog.setContentView(R.layout.kepler_loading);
        ((TextView) dialog.findViewById(R.id.tv_text)).setText("加载中...");
        // The user cannot dismiss it; it stays until closeProcessDialog is called.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void closeProcessDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the activity is no longer held.
        dialog = null;
    }
}
