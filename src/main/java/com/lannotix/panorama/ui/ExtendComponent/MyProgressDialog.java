/*
 * Holds the open dialog in one static field. A new show first dismisses the old dialog, and
 * closing with none open does nothing.
 */
package com.lannotix.panorama.ui.ExtendComponent;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time, which the user cannot cancel. */
public class MyProgressDialog {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String message) {
        // Without this, a second show would leave the earlier dialog on screen with no reference
        // left to dismiss it.
        closeProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
