/*
 * One event row of a list, read through getters and Serializable. Prices, distance and time are
 * ready-made display strings. The raw coordinates sit beside them as gpsLat and gpsLng, for map
 * use. Numbers such as commentNum, subscribeNum and recommend are plain counts from the server,
 * not computed here.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

/**
 * Event list item. Prices are display texts; tagColor is an RGB int.
 */
public class EventDTO implements Serializable {
    public String eventId;
    /**
     * haveRecommend has no getter; read the public field directly.
     */
    public boolean haveRecommend;
    public String imageUrl;
    public String type;
    public String presentPrice;
    public String originalPrice;
    public int stockFlag;
    public String eventTitle;
    /**
     * distance is already a display string, so it cannot be compared or sorted as a number; gpsLat
     * and gpsLng hold the numeric position.
     */
    public String distance;
    public double gpsLat;
    public double gpsLng;
    public String address;
    public String eventTime;
    public int commentNum;
    public int subscribeNum;
    public int recommend;
    public String tag;
    public int tagColor;
    /**
     * score is a double, so fractional ratings are kept.
     */
    public double score;

    public String getEventId() {
        return eventId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getPresentPrice() {
        return presentPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public int getStockFlag() {
        return stockFlag;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public String getDistance() {
        return distance;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public double getGpsLng() {
        return gpsLng;
    }

    public String getAddress() {
        return address;
    }

    public String getEventTime() {
        return eventTime;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getSubscribeNum() {
        return subscribeNum;
    }

    public int getRecommend() {
        return recommend;
    }

    public String getTag() {
        return tag;
    }

    public int getTagColor() {
        return tagColor;
    }

    public double getScore() {
        return score;
    }
}
