// Stand-in for the Umeng social SDK: platform settings; accepts the calls and keeps nothing.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {

    public static class Platform {
    }

    private static final Platform platform = new Platform();

    public static void setWeixin(String appId, String appSecret) {
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return platform;
    }
}
