/*
 * Ties a Baidu MapView to the fragment's lifecycle. initMapView finds the view in the inflated
 * layout, turns on the my-location layer and hooks any listeners the subclass implements. The
 * lifecycle overrides then pass resume, pause and destroy on to the MapView. setMyLocation uses
 * the map that initMapView stores, so initMapView must run first.
 */
package com.elnemex.fxl.base;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;

import com.elnemex.fxl.R;

/**
 * Base of fragments showing a Baidu map: the layout holds a MapView with id mapView.
 */
public abstract class MapFragmentBase extends FragmentBase {

    protected MapView mMapView;
    protected BaiduMap mBaiduMap;

    /**
     * Call after rootView is inflated; a subclass that listens to markers or map taps is registered.
     */
    protected void initMapView() {
        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Each listener is set only when the subclass implements that interface, so a subclass
        // opts in just by implementing it.
        if (this instanceof BaiduMap.OnMarkerClickListener) {
            mBaiduMap.setOnMarkerClickListener((BaiduMap.OnMarkerClickListener) this);
        }
        if (this instanceof BaiduMap.OnMapClickListener) {
            mBaiduMap.setOnMapClickListener((BaiduMap.OnMapClickListener) this);
        }
    }

    protected void setMyLocation(BDLocation location) {
        // Only latitude and longitude are passed on from the fix. mBaiduMap is still null until
        // initMapView has run.
        mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                .latitude(location.getLatitude()).longitude(location.getLongitude()).build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a fragment whose initMapView has not run, or whose map was already
        // destroyed.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The map is paused before the base class pauses, the reverse of onResume.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after onDestroy keeps onResume and onPause from touching a destroyed
        // map if the fragment outlives its view.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }
}
