/*
 * Every accessor goes through SpUtil with MyApplication's context, so callers pass only a key; the
 * current user is kept as one JSON string under the "user" key and converted with JsonMapper on
 * each read and write.
 */
package com.elnemex.fxl.util;

import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.protocol.JsonMapper;

import renneren.com.o2o.util.SpUtil;

/**
 * SpUtil on the application context. A missing key reads as "" or 0; the user is kept as JSON.
 */
public class SharedPreferencesUtil {
    private static final String KEY_USER = "user";

    public static int getInt(String key) {
        return SpUtil.getInt(MyApplication.context(), key);
    }

    public static void setInt(String key, int value) {
        SpUtil.set(MyApplication.context(), key, value);
    }

    public static String getString(String key) {
        return SpUtil.getString(MyApplication.context(), key);
    }

    public static void setString(String key, String value) {
        SpUtil.set(MyApplication.context(), key, value);
    }

    public static UserDTO getUser() {
        // A new object is decoded on every call, so edits to it are not stored until it is passed
        // to setUser.
        return new JsonMapper().fromJson(getString(KEY_USER), UserDTO.class);
    }

    /**
     * Null removes the stored user.
     */
    public static void setUser(UserDTO user) {
        if (user == null) {
            SpUtil.remove(MyApplication.context(), KEY_USER);
        } else {
            // Overwrites any earlier user under the same key.
            setString(KEY_USER, new JsonMapper().toJson(user));
        }
    }
}
