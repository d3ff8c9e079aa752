/*
 * Binds one favourite event to a list row: load inflates the row layout and injects the annotated
 * views into this holder's fields, and setData then fills them from an event. load must run before
 * setData, because the fields stay null until injection.
 */
package com.elnemex.fxl.ui.fav;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.EventSimpleDTO;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class EventFavCellHolder {

    @ViewInject(R.id.riv_pic)
    HttpImageView riv_pic;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_place)
    TextView tv_place;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.iv_flag)
    View iv_flag;

    public View load(Context context)
    {

        View v = View.inflate(context, R.layout.event_fav_cell,null);
        ViewUtils.inject(this,v);
        return v;

    }
    public void setData(EventSimpleDTO event)
    {
        riv_pic.setUrl(event.getImageUrl());
        title.setText(event.getTitle());
        tv_time.setText(event.getEventTime());
        tv_place.setText(event.getEventAddress());
        tv_price.setText(event.getDeal());
        // The flag is selected for any status of 90 or below; for example, 90 selects it and 91
        // clears it.
        iv_flag.setSelected(event.getStatus() <= 90);
    }
}
