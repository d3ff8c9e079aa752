package com.elnemex.fxl.model;

import java.io.Serializable;

/**
 * Plain data holder for a city. Both fields are optional in the response.
 */
public class City implements Serializable {
    /**
     * (int, optional)
     * 地级市ID
     */
    public int cityId;
    /**
     * (string, optional):
     * 地级市名称,
     */
    public String cityName;
}
