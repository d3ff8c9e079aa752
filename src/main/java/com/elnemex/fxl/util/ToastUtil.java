/*
 * Shows short or long toasts for a message in the given context.
 */
package com.elnemex.fxl.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration in milliseconds; above 2000 shows the long toast.
     */
    public static void show(Context context, String msg, int duration) {
        // Only the two system lengths exist: 3000 shows the long toast, while 2000 or less shows
        // the short one.
        Toast.makeText(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
