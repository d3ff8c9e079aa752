/*
 * A merchant's row data, read through getters and Serializable. MerchantDTO extends it with the
 * full page data.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

/**
 * Merchant row of the favourite list.
 */
public class MerchantSimpleDTO implements Serializable {
    public String merchantId;
    public String merchantName;
    public String merchantLogoUrl;
    public String address;
    /**
     * eventCount is a plain count from the server, not the size of any list held here.
     */
    public int eventCount;
    /**
     * score is a double, so fractional ratings are kept.
     */
    public double score;

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantLogoUrl() {
        return merchantLogoUrl;
    }

    public String getAddress() {
        return address;
    }

    public int getEventCount() {
        return eventCount;
    }

    public double getScore() {
        return score;
    }
}
