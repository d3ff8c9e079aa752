package com.elnemex.fxl.model;

/**
 * Channel entry of /index/getAllChannel: the same entry as the index's channel tiles.
 */
public class ChannelDTO extends IndexChannel {
}
