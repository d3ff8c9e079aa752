/*
 * One spec of a session, which also implements ObjectWithTitle. getIdStr and getTitleStr return
 * specId and specTitle, so code written for that interface can list and pick specs.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One spec (package) of a session: unit price deal and stock.
 */
public class EventSpecDTO implements Serializable, ObjectWithTitle {
    public String specId;
    public String specTitle;
    /**
     * BigDecimal keeps the unit price exact, so multiplying it by a count adds no rounding error.
     */
    public BigDecimal deal;
    public int stock;

    public String getSpecId() {
        return specId;
    }

    public BigDecimal getDeal() {
        return deal;
    }

    public int getStock() {
        return stock;
    }

    @Override
    public String getIdStr() {
        return specId;
    }

    @Override
    public String getTitleStr() {
        return specTitle;
    }
}
