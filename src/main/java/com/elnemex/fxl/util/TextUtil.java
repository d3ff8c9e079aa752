package com.elnemex.fxl.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

public class TextUtil {
    /**
     * Shows text in at most maxLines lines (0 = no limit) and returns the number of lines the
     * whole text takes; before layout the screen width stands for the view's width.
     */
    public static int setMaxLines(TextView tv, int maxLines, String text) {
        tv.setText(text);
        tv.setMaxLines(maxLines > 0 ? maxLines : Integer.MAX_VALUE);
        int width = tv.getWidth() > 0 ? tv.getWidth() : tv.getResources().getDisplayMetrics().widthPixels;
        width -= tv.getPaddingLeft() + tv.getPaddingRight();
        if (text == null || width <= 0) {
            return 0;
        }
        return new StaticLayout(text, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
    }
}
