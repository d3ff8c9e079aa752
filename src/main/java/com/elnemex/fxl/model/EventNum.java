package com.elnemex.fxl.model;

/**
 * Number of events on one month (yyyy-MM) or day (yyyy-MM-dd) of the calendar calls.
 */
public class EventNum {
    public String date;
    public int num;
}
