package com.elnemex.fxl.util;

import android.content.res.Resources;

/**
 * dp and sp to pixels with the system display metrics.
 */
public class PixelUtils {
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int sp2px(float sp) {
        return Math.round(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }
}
