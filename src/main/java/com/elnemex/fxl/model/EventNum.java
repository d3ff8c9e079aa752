package com.elnemex.fxl.model;

/**
 * Event count of one month or day from the calendar calls; no member is read.
 */
public class EventNum {
}
