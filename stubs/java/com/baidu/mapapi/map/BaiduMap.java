// Stand-in for the Baidu map SDK: keeps markers, own location, info window and listeners; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final List<Marker> markers = new ArrayList<>();
    private InfoWindow infoWindow;
    private MyLocationData myLocation;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public void addOverlay(OverlayOptions options) {
        // Only markers are kept. Other overlays are dropped, where the Baidu SDK draws them.
        if (options instanceof MarkerOptions) markers.add(new Marker(((MarkerOptions) options).position));
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Does nothing, where the Baidu SDK moves the map.
     */
    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
    }

    public MyLocationData getLocationData() {
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }
}
