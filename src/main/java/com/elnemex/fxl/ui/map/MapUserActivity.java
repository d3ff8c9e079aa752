/*
 * Shows one shop's location on a Baidu map. The static show method starts the activity with the
 * shop as a serializable extra, and onCreate hosts a single PlaceholderFragment. The fragment
 * reads the shop back from the activity's intent, drops a red pin at its coordinates and centres
 * the map there, and starts a location request whose first fix goes to setMyLocation. Marker taps
 * open an info window with the shop's name and address, and a tap on that window or on the map
 * closes it. onGotoLocationMap hands the coordinates to an external map app through a geo URI.
 */
package com.elnemex.fxl.ui.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.MapFragmentBase;
import com.elnemex.fxl.model.ShopInsider;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import renneren.com.o2o.baidu.BaiduLoc;

public class MapUserActivity extends ActivityBase {

    /**
     * The fragment reads the "shop" extra from this intent, so starting the activity any other way
     * leaves mShop null.
     */
    public static void show(Context context, ShopInsider shop) {
        Intent itt = new Intent(context, MapUserActivity.class);
        itt.putExtra("shop", shop);
        context.startActivity(itt);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new PlaceholderFragment());
        }
    }

    public static class PlaceholderFragment extends MapFragmentBase implements
            BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {
        private InfoWindow mInfoWindow;
        ShopInsider mShop;

        @ViewInject(R.id.iv_left)
        ImageView navbarLeftView;
        @ViewInject(R.id.rightButton)
        TextView rightButton;
        @ViewInject(R.id.tv_title)
        TextView tv_title;


        public PlaceholderFragment() {
        }

        /**
         * Created with the fragment and set to null in onDestroyView, after which it is not
         * restarted.
         */
        BaiduLoc loc = new BaiduLoc();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_map, container, false);

            // Must precede addUserMarker, which dereferences mShop for the pin coordinates.
            mShop = (ShopInsider) getActivity().getIntent().getSerializableExtra("shop");

            ViewUtils.inject(this, rootView);
            initMapView();

            loc.start(getActivity(), new BaiduLoc.BaiduLocListener() {
                @Override
                public void onBaiduLocation(BDLocation location) {
                    // Stopping on the first callback makes this a one-shot fix.
                    loc.stop();
                    setMyLocation(location);
                }
            });

            addUserMarker();
            return rootView;
        }

        @Override
        public void onDestroyView() {
            // The null check lets a repeated onDestroyView pass without touching the already
            // released locator.
            if (loc != null) {
                loc.stop();
                loc = null;
            }
            super.onDestroyView();
        }

        void addUserMarker() {
            // Clearing first leaves exactly one pin even if this is called again.
            mBaiduMap.clear();
            addMMarker(0);

        }

        private void addMMarker(int i) {
            //定义Maker坐标点
            BitmapDescriptor bd = BitmapDescriptorFactory
                    .fromResource(R.mipmap.pin_red);
            // The pin is offset by i*0.1 degrees on both axes; with i = 0 it sits on the shop
            // itself, while i = 2 would move it 0.2 degrees north and east.
            LatLng ll = new LatLng(mShop.lat + i * 0.1,
                    mShop.lng + i * 0.1);
            OverlayOptions oo = new MarkerOptions().icon(bd).position(ll);
            mBaiduMap.addOverlay(oo);

            // Animates the camera to centre on the pin just added.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }


        public void onRightClicked(View sneder) {
        }


        @Override
        public boolean onMarkerClick(final Marker marker) {
            LatLng ll = marker.getPosition();
            View v = getActivity().getLayoutInflater().inflate(R.layout.cell_map_marker, null);
            TextView text = (TextView) v.findViewById(R.id.info_tv);
            // The window text is the shop name and address on two lines, regardless of which
            // marker was tapped.
            String info = mShop.name + "\n"
                    +mShop.address;
            text.setText(info);

            mInfoWindow = new InfoWindow(v, ll, -80);
            // Tapping the info window itself closes it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBaiduMap.hideInfoWindow();
                }
            });
            mBaiduMap.showInfoWindow(mInfoWindow);
            return false;
        }

        @Override
        public void onMapClick(LatLng point) {
            // Any tap on empty map also closes an open info window.
            mBaiduMap.hideInfoWindow();
        }

        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }

        @Override
        @OnClick(R.id.iv_left)
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        /**
         * For lat 31.2, lng 121.5 and name "A" the URI becomes "geo:0,0?q=31.2,121.5(A)". If no
         * app handles it, a toast says "未在本机发现安装地图软件" (no map app found on this device); any other
         * failure is only printed.
         */
        public void onGotoLocationMap(View sneder) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(new StringBuffer("geo:0,0?q=")
                            .append(String.valueOf(mShop.lat)+","+String.valueOf(mShop.lng))
                            .append("(").append(mShop.name).append(")").toString()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "未在本机发现安装地图软件", Toast.LENGTH_SHORT)
                        .show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
