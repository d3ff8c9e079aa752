// Stand-in for the Baidu map SDK: a move of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    public final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
