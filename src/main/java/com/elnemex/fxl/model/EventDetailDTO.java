/*
 * Everything the detail page of one event shows, read through getters and Serializable. It covers
 * titles, price texts, time, place, merchant contact, images and a link to the HTML description,
 * plus status and favourite state. Only favorite has a setter, so it is the one value meant to
 * change after loading.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Event detail page. recommend is the like text; shop is never null (0,0 = no location).
 */
public class EventDetailDTO implements Serializable {
    public String eventId;
    public String eventTitle;
    public String eventSubTitle;
    public String presentPrice;
    public String originalPrice;
    /**
     * Unlike the int recommend of EventDTO and CommentDTO, this one is a String.
     */
    public String recommend;
    public String eventTime;
    public String address;
    public String age;
    public String eventLength;
    public String merchantId;
    public String merchantName;
    public String merchantPhone;
    public String distance;
    /**
     * Null when the response has no imageUrls key; no empty list is put in its place.
     */
    public ArrayList<String> imageUrls;
    public String detailHtmlUrl;
    public int status;
    public boolean favorite;
    /**
     * Created along with the object, so when the JSON has no shop key this default ShopInsider
     * stays in place.
     */
    public ShopInsider shop = new ShopInsider();

    public String getEventId() {
        return eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getEventSubTitle() {
        return eventSubTitle;
    }

    public String getPresentPrice() {
        return presentPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getAddress() {
        return address;
    }

    public String getAge() {
        return age;
    }

    public String getEventLength() {
        return eventLength;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public String getDistance() {
        return distance;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public String getDetailHtmlUrl() {
        return detailHtmlUrl;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Lets the favourite flag change in place after the detail has loaded, without fetching it
     * again.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ShopInsider getShop() {
        return shop;
    }
}
