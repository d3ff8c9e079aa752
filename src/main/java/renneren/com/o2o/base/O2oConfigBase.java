/*
 * Copies settings from the app's manifest meta-data into static fields. load fetches the
 * ApplicationInfo, records whether the build is debuggable, reads rpc_env and rpc_host_prod, and
 * picks _RPC_HOST_DEFAULT by environment name. RPC_HOST prefers the first entry of _RPC_HOSTS over
 * that default, and RPC_API appends "/m/api" unless already present. Until load runs, the getters
 * return empty strings or zero.
 */
package renneren.com.o2o.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class O2oConfigBase {

    public static ApplicationInfo appInfo;
    public static String m_api = "/m/api";
    public static String _RPC_ENV = "";
    public static String _RPC_HOST_DEV = "";
    public static String _RPC_HOST_TEST = "";
    public static String _RPC_HOST_PREV = "";
    public static String _RPC_HOST_PROD = "";
    public static String _RPC_HOST_DEFAULT = "";

    /**
     * When non-empty, its first entry overrides the default host.
     */
    public static ArrayList<String> _RPC_HOSTS = new ArrayList<String>();

    public static boolean _DEBUGGABLE = false;

    public static String QQ_APP_ID = "";
    public static String QQ_APP_KEY = "";
    public static String Weixin_APP_ID = "";
    public static String Weixin_APP_KEY = "";
    public static String Weibo_APP_ID = "";
    public static String Weibo_APP_KEY = "";

    public static void load(Context ctx) {

        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if (appInfo != null) {
            _DEBUGGABLE = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            // The meta-data must hold rpc_env as a string, since the equals calls below
            // dereference it.
            _RPC_ENV = appInfo.metaData.getString("rpc_env");

            _RPC_HOST_PROD = get("rpc_host_prod");
            // Only the prod host is read from meta-data here; other branches copy the field's
            // value at load time, and an unknown name leaves the default unchanged.
            if (_RPC_ENV.equals("prod")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_PROD;
            } else if (_RPC_ENV.equals("prev")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_PREV;
            } else if (_RPC_ENV.equals("test")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_TEST;
            } else if (_RPC_ENV.equals("dev2")) {
                _RPC_HOST_DEFAULT = _RPC_HOST_DEV;
            }
        }
    }

    public static String RPC_HOST_DEFAULT() {
        return _RPC_HOST_DEFAULT;
    }


    public static String RPC_HOST() {
        return _RPC_HOSTS.size() > 0 ? _RPC_HOSTS.get(0) : _RPC_HOST_DEFAULT;
    }

    public static String RPC_API() {
        return RPC_HOST().endsWith(m_api) ? RPC_HOST() : (RPC_HOST() + m_api);
    }

    public static String RPC_API_DEFAULT() {
        return RPC_HOST_DEFAULT().endsWith(m_api) ? RPC_HOST_DEFAULT() : (RPC_HOST_DEFAULT() + m_api);
    }


    public static boolean isProd() {
        return _RPC_ENV.equals("prod");
    }

    public static boolean isPrev() {
        return _RPC_ENV.equals("prev");
    }

    public static boolean isTest() {
        return _RPC_ENV.equals("test");
    }

    public static boolean isDev() {
        return _RPC_ENV.equals("dev2");
    }


    /**
     * Tries string, then long, then int. Example: an integer 12345 yields "12345" via getInt,
     * since getLong returns its default for an Integer. A stored 0 is treated as missing, and a
     * missing key returns "".
     */
    public static String get(String name) {
        if (appInfo != null) {
            String value = appInfo.metaData.getString(name);
            if (value == null) {
                long lvalue = appInfo.metaData.getLong(name, 0);
                if (lvalue != 0) {
                    value = String.valueOf(lvalue);
                } else {
                    int ivalue = appInfo.metaData.getInt(name, 0);
                    if (ivalue != 0) {
                        value = String.valueOf(ivalue);
                    }
                }
            }
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    /**
     * 0 when the key is missing, not an int, or load has not run.
     */
    public static int getInt(String name) {
        int ivalue = 0;
        if (appInfo != null) {
            ivalue = appInfo.metaData.getInt(name, 0);
        }
        return ivalue;
    }

    /**
     * "" gives 0 and "3.5" gives 3.5; any other non-numeric string makes parseDouble throw
     * NumberFormatException.
     */
    public static double getDouble(String name) {
        double dv = 0;
        String sv = O2oConfigBase.get(name);
        if (sv.length() > 0) {
            dv = Double.parseDouble(sv);
        }
        return dv;
    }
}
