// Stand-in for the Baidu location SDK: a location fix; a new one is empty (0,0, no city).
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    String city;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
