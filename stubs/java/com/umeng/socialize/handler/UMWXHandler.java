// Stand-in for the Umeng social SDK: the WeChat handler; accepts the calls and does nothing.
package com.umeng.socialize.handler;

import android.content.Context;

import com.umeng.socialize.PlatformConfig;

public class UMWXHandler {

    public void onCreate(Context context, PlatformConfig.Platform platform) {
    }
}
