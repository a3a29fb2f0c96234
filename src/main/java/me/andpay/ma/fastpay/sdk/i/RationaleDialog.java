/*
 * Provides showRationale as a non-cancelable AlertDialog whose two buttons pass the user's choice
 * to the PermissionCallback; subclasses still have to implement showDenied.
 */
package me.andpay.ma.fastpay.sdk.i;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Set;

/**
 * 基础权限申请对话框
 */
public abstract class RationaleDialog implements PermissionUi {

  @Override
  public void showRationale(final Activity activity, Set<String> set, String rationale,
                            final PermissionCallback callback) {
    // A missing or finishing Activity returns without calling either callback, so the requester's
    // flow stops here.
    if (null == activity || activity.isFinishing()) {
      return;
    }
    // Not cancelable, so back or outside taps cannot close the dialog without going through
    // onAllow or onDeny.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setTitle("权限申请")
        .setMessage(rationale)
        .setCancelable(false);
    builder.setPositiveButton("允许",
            /**
             * @see DialogInterface#BUTTON_POSITIVE
             */
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                callback.onAllow();
              }
            })
        .setNegativeButton("拒绝",
            /**
             * @see DialogInterface#BUTTON_NEGATIVE
             */
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                callback.onDeny();
              }
            })
        .show();
  }

}
