package com.elnemex.fxl.ui.view.swipeback;

import android.app.Activity;
import android.os.Build;

public class Utils {

    /**
     * Lets the screen below show while this activity slides out (API 30 and later).
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
