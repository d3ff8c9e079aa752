/*
 * Builds rounded-rectangle GradientDrawable backgrounds, either filled only or filled with a
 * stroked border.
 */
package myutil.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded-rectangle backgrounds for tag labels.
 */
public class BkImageUtil {
    public static Drawable getDrawableCornerSolid(int radius, int fillColor) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(radius);
        d.setColor(fillColor);
        return d;
    }

    public static Drawable getDrawableCornerStroke(int radius, int fillColor, int strokeWidth, int strokeColor) {
        // The cast holds because getDrawableCornerSolid always returns a GradientDrawable.
        GradientDrawable d = (GradientDrawable) getDrawableCornerSolid(radius, fillColor);
        d.setStroke(strokeWidth, strokeColor);
        return d;
    }
}
