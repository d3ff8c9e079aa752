/*
 * Follows an event's place from its detail page onto the map screen. The map screen is started
 * with the very intent the place row fires, so it gets the shop the event passed along. The test
 * checks the single marker, the user's location data and the info window that a marker tap opens
 * and a map or window tap closes.
 */
package com.elnemex.fxl.event;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.map.MapUserActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MapTest extends EventTestBase {

    @Test
    public void eventPlaceOnTheMap() {
        EventDetailActivity event = openEvent("e4");
        event.findViewById(R.id.ll_place).performClick();
        MapUserActivity a = start(MapUserActivity.class, next(event));
        BaiduMap map = ((MapView) a.findViewById(R.id.mapView)).getMap();
        assertEquals(1, map.getMarkers().size());
        Marker pin = map.getMarkers().get(0);
        // The coordinates are doubles, so they are compared within a tolerance of 1e-9.
        assertEquals(40.4062, pin.getPosition().latitude, 1e-9);
        assertEquals(116.6707, pin.getPosition().longitude, 1e-9);
        // the user's own place comes from the location service
        waitUntil(() -> map.getLocationData() != null);

        // a tap on the pin names the place; a tap on the map or on the window hides it
        map.getOnMarkerClickListener().onMarkerClick(pin);
        // The listeners are called directly rather than through touches; the info text gives the
        // name and address on two lines.
        assertEquals("野趣自然学校\n北京市怀柔区雁栖镇营地", text(map.getInfoWindow().getView(), R.id.info_tv));
        // Any tap on the map closes the window; after reopening, a tap on the window itself closes
        // it too.
        map.getOnMapClickListener().onMapClick(new LatLng(40, 116));
        assertNull(map.getInfoWindow());
        map.getOnMarkerClickListener().onMarkerClick(pin);
        map.getInfoWindow().getView().performClick();
        assertNull(map.getInfoWindow());
    }
}
