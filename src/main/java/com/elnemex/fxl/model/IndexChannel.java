/*
 * Serializable channel tile that opens the channel's event list when clicked.
 */
package com.elnemex.fxl.model;

import android.content.Context;

import com.elnemex.fxl.ui.event.EventChannelListActivity;

import java.io.Serializable;

import renneren.com.o2o.util.StringUtil;

public class IndexChannel implements Serializable {
    public String channelId;
    public String imageUrl;
    public String promotion;
    public String title;

    public void onClick(Context context) {
        // Nothing happens without a channel id; a null title is replaced by an empty string before
        // launching.
        if (!StringUtil.isEmpty(channelId)) {
            if (title == null) title = "";
            EventChannelListActivity.start(context, title, channelId);
        }
    }
}
