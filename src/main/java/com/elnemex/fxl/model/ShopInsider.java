/*
 * Serializable shop location with lat and lng coordinates as doubles, plus name and address.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

//商家位置
public class ShopInsider implements Serializable {
    public double lat;
    public double lng;
    public String name;
    public String address;
}
