/*
 * Holds the WeChat prepay data returned for one order, read through getters. timestamp is kept as
 * a String, not a number.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

/**
 * WeChat prepay data of an order.
 */
public class PayDTO implements Serializable {
    public String orderId;
    public String prepayId;
    public String nonceStr;
    public String timestamp;

    public String getOrderId() {
        return orderId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
