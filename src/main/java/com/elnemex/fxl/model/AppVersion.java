/*
 * Holds a published version record and compares it with the running version number to choose
 * between a forced update, an optional update or none. It also picks a download link by the
 * install channel read from the manifest metadata.
 */
package com.elnemex.fxl.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;
import java.util.Map;

public class AppVersion implements Serializable {
    public int appType;//: 应用类型 1,Android;2,iOS;3,B版
    public String versionNum;//: 版本文字 2.0版本
    public int versionValue;//: 版本数值 取值范围(x.0.0)
    public String description;//: 版本说明
    public String releaseDate;//: 发布时间,时间格式为yyyy-MM-dd HH:mm:ss
    public Map<String, String> appUrls;// : 其他安装包下载地址 key渠道号 value下载地址
    public int forceUpgradeValue;//: 强制升级版本数值

    //1是强制,2是升级,0不需要
    public int isNeedUpdate(int currVer) {
        if (appType == 3) {
            if (forceUpgradeValue > currVer) return 1;
            if (versionValue > currVer) return 2;
        }
        return 0;
    }

    //获取渠道号
    public String getChannelUrl(Context context) {
        String file = "";
        // Any failure, such as missing metadata or a null appUrls, is swallowed and leaves the
        // empty string; a channel absent from the map yields null instead.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = null;
            channel = (String) appInfo.metaData.get("UMENG_CHANNEL");
            file = appUrls.get(channel);
        } catch (Exception e) {
        }
        return file;
    }
}
