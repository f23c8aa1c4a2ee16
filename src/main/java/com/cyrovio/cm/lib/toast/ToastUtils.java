package com.cyrovio.cm.lib.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the outcome of a password or answer entry; the caller shows them.
 */
public class ToastUtils {

    public static Toast success(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }
}
