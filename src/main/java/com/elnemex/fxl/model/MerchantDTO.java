/*
 * Adds to the merchant row what its page needs: brief text, favourite flag and two event lists.
 * getList chooses between the two lists by tab index.
 */
package com.elnemex.fxl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchant page: header data and its events, ongoing (tab 0) and ended (tab 1).
 */
public class MerchantDTO extends MerchantSimpleDTO {
    public String brief;
    public boolean favorite;
    public ArrayList<EventSimpleDTO> eventList;
    public ArrayList<EventSimpleDTO> overEventList;

    public String getBrief() {
        return brief;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Any tab other than 0 returns the ended list. Either list is null when the response lacks its
     * key.
     */
    public List<EventSimpleDTO> getList(int tab) {
        return tab == 0 ? eventList : overEventList;
    }
}
