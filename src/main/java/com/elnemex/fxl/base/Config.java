/*
 * Static storage paths and the runtime permission list, built once when the class loads. External
 * paths start from the external storage directory: DOWNLOAD_SD_PATH becomes SD_PATH +
 * "/fxl/cache/download", and STRATEGY_PATH adds "/job_strategy" to that. IMAGE_PATH sits under
 * "/fxl" rather than the cache folder. Only some fields are final; the others can be reassigned at
 * runtime.
 */
package com.elnemex.fxl.base;

import android.Manifest;
import android.os.Environment;

import renneren.com.o2o.base.O2oConfigBase;

public class Config extends O2oConfigBase {
    public static final String TW_CAMPUS_ROOT_DIR = "/fxl";

    public static final String TW_CAMPUS_CACHE_DIR = TW_CAMPUS_ROOT_DIR + "/cache";

    public static int IMAGE_COMPRESS_PORTRAIT = 60;

    public final static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Despite its name, this is SD_PATH + "/fxl/cache", the cache folder, not the root folder.
     */
    public final static String TW_CAMPUS_ROOT_DIR_DJ = SD_PATH + TW_CAMPUS_CACHE_DIR;

    /**
     * SD卡下载路径
     */
    public static String DOWNLOAD_SD_PATH = SD_PATH
            + TW_CAMPUS_CACHE_DIR + "/download";

    /**
     * 数据目录路径
     */
    public static String DATA_PATH = Environment.getDataDirectory().getAbsolutePath();

    /**
     * Built from the device data directory, not external storage, by joining DATA_PATH, "/data/",
     * TW_CAMPUS_CACHE_DIR and "/download" as written.
     */
    public static String DATA_DOWNLOAD_PATH = DATA_PATH
            + "/data/" + TW_CAMPUS_CACHE_DIR
            + "/download";

    /**
     * 职位策略存放路径
     */
    public static String STRATEGY_PATH = DOWNLOAD_SD_PATH
            + "/job_strategy";

    /**
     * 图片缓存路径
     */
    public static String IMAGE_PATH = SD_PATH
             + TW_CAMPUS_ROOT_DIR + "/image_cache";

    /**
     * 危险权限
     */
    public static String[] DANGER_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
}
