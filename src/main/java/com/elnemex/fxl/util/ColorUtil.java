package com.elnemex.fxl.util;

public class ColorUtil {
    /**
     * Alpha 0..255 growing with scrollY over the scrollable range (totalHeight - viewHeight),
     * times speed.
     */
    public static int getAlpha(int scrollY, int totalHeight, int viewHeight, int speed) {
        int range = Math.max(1, totalHeight - viewHeight);
        return Math.max(0, Math.min(255, scrollY * 255 * speed / range));
    }
}
