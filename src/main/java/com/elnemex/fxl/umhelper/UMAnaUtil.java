/*
 * Thin wrappers that send a counted event to MobclickAgent, with or without one key and value
 * attached.
 */
package com.elnemex.fxl.umhelper;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Umeng analytics events.
 */
public class UMAnaUtil {
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String key, String value) {
        // One attribute per call: the map holds just this key and value.
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
    }
}
