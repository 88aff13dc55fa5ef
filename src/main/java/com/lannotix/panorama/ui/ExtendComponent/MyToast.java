/*
 * Short toasts, either from literal text or from a string resource.
 */
package com.lannotix.panorama.ui.ExtendComponent;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This overload treats the int as a string resource id, not as text.
     */
    public static void show(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}
