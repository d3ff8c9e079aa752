/*
 * Converts between a location and a "longitude,latitude" text form; string2Loc reads the same
 * order back into a LatLng, whose constructor takes latitude first.
 */
package renneren.com.o2o.util;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapUtil {
    static public String loc2String(BDLocation loc) {
        // Locale.US forces a dot as decimal separator, so the comma stays the only field
        // separator; %f writes six decimals, and null gives "0,0".
        return loc == null ? "0,0": String.format(Locale.US, "%f,%f", loc.getLongitude(), loc.getLatitude());
    }
    static public LatLng string2Loc(String s) {
        LatLng loc = null;
        if (!StringUtil.isEmpty(s)) {
            String[] arr = s.split(",");
            // Any other piece count gives null; parts that are not numbers throw
            // NumberFormatException.
            if (arr.length == 2) {
                loc = new LatLng(Double.parseDouble(arr[1]), Double.parseDouble(arr[0]));
            }
        }
        return loc;
    }
}
