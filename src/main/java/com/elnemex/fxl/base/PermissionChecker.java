/*
 * Reports which runtime permissions in a requested set the app has been denied, checking each one
 * against the application context. The instance methods collect the denied names, and the static
 * helpers build a new checker for each call and also handle a null context.
 */
package com.elnemex.fxl.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionChecker {
    private String[] permisions = {};
    private final Context mContext;

    public PermissionChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 判断是否缺少权限
     */
    public ArrayList<String> lacksPermissionsString(String... permissions) {
        ArrayList<String> arr = new ArrayList<>();
        // Keeps the order of the request; an empty argument list yields an empty list.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                arr.add(permission);
            }
        }
        return arr;
    }

    public boolean lacksPermissions(String... permissions) {
        return lacksPermissionsString(permissions).size() > 0;
    }

    public static boolean lacksPermissions(Context context, String... permissions) {
        if (context == null) {
            // A null context counts as lacking permissions.
            return true;
        } else {
            PermissionChecker checker = new PermissionChecker(context);
            return checker.lacksPermissions(permissions);
        }
    }

    public static String[] lacksPermissionsString(Context context, String... permissions) {
        if (context == null) {
            // Returns null both for a null context and when nothing is missing, never an empty
            // array, so callers must check for null.
            return null;
        } else {
            PermissionChecker checker = new PermissionChecker(context);
            ArrayList<String> ret = checker.lacksPermissionsString(permissions);
            if (ret.size() > 0) {
                return ret.toArray(new String[]{});
            } else {
                return null;
            }
        }
    }

    private boolean lacksPermission(String permission) {
        // Only PERMISSION_DENIED counts as missing.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
