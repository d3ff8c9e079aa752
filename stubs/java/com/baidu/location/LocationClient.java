// Stand-in for the Baidu location SDK: reports the fix in location.properties on the main looper, like an emulator's location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // a span under 1000 ms asks for a single fix
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
            BDLocation location = read();
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }

    /**
     * Each fix is read from location.properties beside this class, not from the device as in the
     * Baidu SDK. A missing file throws, and a missing coordinate key fails in parseDouble.
     */
    private static BDLocation read() {
        Properties p = new Properties();
        try (InputStream in = LocationClient.class.getResourceAsStream("location.properties")) {
            p.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("location.properties", e);
        }
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(p.getProperty("latitude"));
        location.longitude = Double.parseDouble(p.getProperty("longitude"));
        location.city = p.getProperty("city");
        return location;
    }
}
