/*
 * A short form of an event, lighter than EventDTO, read through getters and Serializable. Title,
 * subtitle, time, address, deal and price are all kept as strings for direct display, and status
 * is an int code.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

/**
 * Event row of the favourite list and of a merchant's tabs. deal and price are display texts.
 */
public class EventSimpleDTO implements Serializable {
    public String eventId;
    public String imageUrl;
    public String title;
    public String subTitle;
    public String eventTime;
    public String eventAddress;
    public String deal;
    public String price;
    /**
     * status is an int code from the server; no meaning is attached to its values here.
     */
    public int status;

    public String getEventId() {
        return eventId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public String getDeal() {
        return deal;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }
}
