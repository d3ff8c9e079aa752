/*
 * Holds and fills the views of one event row. load inflates the layout, binds the annotated
 * fields, and sets the image ratio and the struck-through original price; it must run before the
 * other methods, since they all use those fields. setData with a location fills the image, texts
 * and tag, then the distance. setIsChannel hides the like widgets, and setNum records a successful
 * like on both the row and the DTO.
 */
package com.elnemex.fxl.ui.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.model.EventDTO;
import com.elnemex.fxl.ui.view.HttpImageViewBackground;
import com.elnemex.fxl.util.PixelUtils;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import myutil.util.BkImageUtil;

import renneren.com.o2o.util.StringUtil;

public class IndexEventCellHolder implements HolderInterface<EventDTO> {
    Context context;
    @ViewInject(R.id.hiv)
    HttpImageViewBackground hiv;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_price_or)
    TextView tv_price_or;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_tag)
    TextView tv_tag;
    @ViewInject(R.id.tv_good)
    TextView tv_good;
    @ViewInject(R.id.iv_zan)
    ImageView iv_zan;
    @ViewInject(R.id.ll_right)
    public View ll_zan;
    @ViewInject(R.id.tv_length)
    TextView tv_length;

    @Override
    public View load(Context context) {

        this.context = context;
        View v = View.inflate(context, R.layout.event_cell_index, null);
        ViewUtils.inject(this, v);
        hiv.setHeightRatio(0.6142857142857143);
        // Sets the paint flags to strike-through so the original price is drawn crossed out.
        tv_price_or.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        return v;
    }

    @Override
    public void setData(EventDTO obj) {
        hiv.setUrl(obj.getImageUrl());
        // A recycled cell hides the tag of the event it showed before.
        if (StringUtil.isNotEmpty(obj.getTag())) {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(obj.getTag());
            // tagColor's RGB is written as six hex digits after the alpha byte 90.
            // Example: 16711680 becomes "#90ff0000", 255 becomes "#900000ff".
            int c = Color.parseColor("#90" + String.format("%06x", obj.getTagColor() & 0xFFFFFF));
            tv_tag.setBackground(BkImageUtil.getDrawableCornerSolid(PixelUtils.dp2px(5),c));
        } else {
            tv_tag.setVisibility(View.GONE);
        }
        tv_title.setText(obj.getEventTitle());
        tv_time.setText(obj.getEventTime());
        tv_price.setText(obj.getPresentPrice());
        tv_price_or.setText(obj.getOriginalPrice());

        // The count is an int, so it is joined to an empty string to form the text.
        tv_good.setText("" + obj.getRecommend());

        // The icon's selected state mirrors haveRecommend, which setNum turns on after a
        // successful like.
        iv_zan.setSelected(obj.haveRecommend);
    }

    public void setIsChannel() {
        iv_zan.setVisibility(View.GONE);
        tv_good.setVisibility(View.GONE);
    }

    /**
     * Changing the DTO as well as the views keeps the liked state when this event is bound to a
     * row again.
     */
    public void setNum(EventDTO obj, int num) {
        tv_good.setText("" + num);
        iv_zan.setSelected(true);
        obj.haveRecommend = true;
    }

    /**
     * A distance string from the server is shown as is; otherwise Util.getLength computes one from
     * the given location and the event's GPS coordinates.
     */
    public void setData(EventDTO obj, BDLocation location) {
        setData(obj);
        if (StringUtil.isNotEmpty(obj.getDistance())) {
            tv_length.setText(obj.getDistance());
        } else {
            tv_length.setText(Util.getLength(location, obj.getGpsLat(), obj.getGpsLng()));
        }
    }


}
