/*
 * Delivers repeated Baidu location fixes to one listener. start first calls stop, so at most one
 * client and one registered listener exist per instance, then configures bd09ll coordinates with
 * address lookup, registers a forwarding listener and starts the client. stop unregisters, stops
 * and drops the client, and is safe to call when nothing runs.
 */
package renneren.com.o2o.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLoc {

    /**
     * Coordinate-type names accepted by setCoorType; start uses bd09ll.
     */
    public static String CoorType_gcj02 = "gcj02";

    public static String CoorType_bd09 = "bd09";

    public static String CoorType_bd09ll = "bd09ll";
    BDLocationListener bdLocationListener;
    private LocationClient mLocationClient;

    public void stop() {
        if (mLocationClient != null) {
            if (bdLocationListener != null) {
                mLocationClient.unRegisterLocationListener(bdLocationListener);
                bdLocationListener = null;
            }
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    public static interface BaiduLocListener {
        public void onBaiduLocation(BDLocation loc);
    }

    public void start(Context ctx, BaiduLocListener listener) {
        stop();

        // 初始化百度定位
        mLocationClient = new LocationClient(ctx.getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");
        option.setCoorType(CoorType_bd09ll);
        option.setIsNeedAddress(true);
        // Scan span in milliseconds: a fix roughly every second until stop.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);

        bdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // With a null listener every fix is dropped.
                if (listener != null) {
                    listener.onBaiduLocation(location);
                }
            }
        };

        mLocationClient.registerLocationListener(bdLocationListener); //注册监听函数

        mLocationClient.start();
    }
}
