/*
 * Two text-styling helpers: a channel-wise color blend driven by a 0..255 alpha, and an appender
 * that colors and sizes a run of text in a SpannableStringBuilder.
 */
package com.elnemex.fxl.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class FontUtil {
    /**
     * Blends fromColor into toColor, channel by channel, by alpha (0 = from, 255 = to).
     */
    public static int getColorAlpha(int alpha, int fromColor, int toColor) {
        // Out-of-range alpha is clamped first; alpha 128 gives f ≈ 0.502, so a red channel going
        // from 0 to 255 becomes 128.
        float f = Math.max(0, Math.min(255, alpha)) / 255f;
        return Color.argb(blend(Color.alpha(fromColor), Color.alpha(toColor), f),
                blend(Color.red(fromColor), Color.red(toColor), f),
                blend(Color.green(fromColor), Color.green(toColor), f),
                blend(Color.blue(fromColor), Color.blue(toColor), f));
    }

    private static int blend(int from, int to, float f) {
        // Linear interpolation: f = 0 returns from and f = 1 returns to.
        return Math.round(from + (to - from) * f);
    }

    /**
     * Appends text in the given color and pixel size; returns the index after it.
     */
    public static int getSpannable(SpannableStringBuilder sb, int begin, String text, int color, int sizePx) {
        sb.append(text);
        // begin must equal the builder's length before the call, since the text is appended at the
        // end but the spans are set from begin.
        int end = begin + text.length();
        sb.setSpan(new ForegroundColorSpan(color), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new AbsoluteSizeSpan(sizePx), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Returning end lets calls chain, each passing the previous result as the next begin.
        return end;
    }
}
