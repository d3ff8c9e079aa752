package com.elnemex.fxl.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One session of an event with its specs; limitation is the places left.
 */
public class EventSessionDTO implements Serializable, ObjectWithTitle {
    public String sessionId;
    public String sessionTitle;
    public int limitation;
    public ArrayList<EventSpecDTO> specList;

    public String getSessionId() {
        return sessionId;
    }

    public int getLimitation() {
        return limitation;
    }

    @Override
    public String getIdStr() {
        return sessionId;
    }

    @Override
    public String getTitleStr() {
        return sessionTitle;
    }
}
