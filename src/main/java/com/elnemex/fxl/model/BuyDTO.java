package com.elnemex.fxl.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What can be bought for an event: its sessions, each with its specs.
 */
public class BuyDTO implements Serializable {
    public String eventId;
    public String eventTitle;
    public int stockFlag;
    public ArrayList<EventSessionDTO> sessionList;

    public String getEventId() {
        return eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public int getStockFlag() {
        return stockFlag;
    }

    public ArrayList<EventSessionDTO> getSessionList() {
        return sessionList;
    }

    /**
     * Empty for a null session or a session without specs.
     */
    public ArrayList<EventSpecDTO> getSpecList(EventSessionDTO session) {
        return session == null || session.specList == null ? new ArrayList<EventSpecDTO>() : session.specList;
    }
}
