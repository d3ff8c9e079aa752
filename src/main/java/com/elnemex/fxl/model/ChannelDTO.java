package com.elnemex.fxl.model;

/**
 * Channel entry of /index/getAllChannel; no member is read.
 */
public class ChannelDTO {
}
