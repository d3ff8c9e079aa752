package com.elnemex.fxl.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Display;

import com.baidu.location.BDLocation;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Util {
    /**
     * At most two decimals, trailing zeros dropped: 99.50 gives "99.5". Null gives "0".
     */
    public static String formatMoney(BigDecimal v) {
        if (v == null) {
            return "0";
        }
        return v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Distance from loc to (lat, lng) as "850m" or "1.2km"; "" without a location.
     */
    public static String getLength(BDLocation loc, double lat, double lng) {
        if (loc == null || (lat == 0 && lng == 0)) {
            return "";
        }
        float[] d = new float[1];
        Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), lat, lng, d);
        return d[0] < 1000 ? Math.round(d[0]) + "m" : String.format("%.1fkm", d[0] / 1000);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the screen is larger than the area given to apps, i.e. a soft navigation bar shows.
     */
    public static boolean navigationBarExist(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(shown);
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
