// Stand-in for the Umeng social SDK: WeChat sign-in answers with the account in wechat-account.properties.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * No WeChat sign-in takes place. This and getPlatformInfo answer onComplete with action 0 and
     * the keys of wechat-account.properties, and never call onError or onCancel. A missing file
     * throws on the calling thread.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, listener, account());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, listener, account());
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, listener, new HashMap<String, String>());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(final SHARE_MEDIA platform, final UMAuthListener listener, final Map<String, String> data) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, data);
            }
        });
    }

    private static Map<String, String> account() {
        Map<String, String> map = new HashMap<>();
        Properties p = new Properties();
        try (InputStream in = UMShareAPI.class.getResourceAsStream("wechat-account.properties")) {
            p.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("wechat-account.properties", e);
        }
        for (String key : p.stringPropertyNames()) map.put(key, p.getProperty(key));
        return map;
    }
}
