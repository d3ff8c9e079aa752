/*
 * Binds one event row of the merchant list. load inflates the cell once per reused view, sizes its
 * image area from the window width and strikes through the original price. setData then fills
 * price, title and the optional original price, subtitle and time for each event.
 */
package com.elnemex.fxl.ui.merchant;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.model.EventSimpleDTO;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import renneren.com.o2o.util.StringUtil;

public class MerEventHolder implements HolderInterface<EventSimpleDTO> {
    @ViewInject(R.id.hiv)
    HttpImageView hiv;
    @ViewInject(R.id.rl)
    View rl;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_or_price)
    TextView tv_or_price;
    @ViewInject(R.id.tv_title)
    TextView tv_title;@ViewInject(R.id.tv_sub_title)
    TextView tv_sub_title;@ViewInject(R.id.tv_sub_time)
    TextView tv_sub_time;
    /**
     * Height-to-width factor applied both to the image view and to the rl container.
     */
    double ratio=0.6083333333333333;

    @Override
    public View load(Context context) {
        View v=View.inflate(context, R.layout.merchant_detail_cell,null);
        ViewUtils.inject(this,v);
        hiv.setHeightRatio(ratio);
        ViewGroup.LayoutParams params = rl.getLayoutParams();
        // For a 720 px window, 0.6083… × 720 gives 438 px. The int cast truncates any fraction.
        params.height = (int)(ratio*MyApplication.getWindowWidth(context));
        // Set once here, because the row view is reused for later events.
        tv_or_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        return v;
    }

    @Override
    public void setData(EventSimpleDTO obj) {
        // A null event leaves the reused row showing its previous content.
        if (obj!=null){
            hiv.setUrl(obj.getImageUrl());
            tv_price.setText(obj.getDeal());
            // Every branch below sets text or visibility both ways, so a reused row never keeps a
            // stale original price, subtitle or time from an earlier event.
            if (StringUtil.isNotEmpty(obj.getPrice())) {
                tv_or_price.setText("原价："+obj.getPrice());

            }else{
                tv_or_price.setText("");
            }
            tv_title.setText(obj.getTitle());
            if (StringUtil.isNotEmpty(obj.getSubTitle())) {
                tv_sub_title.setText(obj.getSubTitle());
                tv_sub_title.setVisibility(View.VISIBLE);
            }else {
                tv_sub_title.setVisibility(View.GONE);
            }
            if (StringUtil.isNotEmpty(obj.getEventTime())) {
                tv_sub_time.setText(obj.getEventTime());
                tv_sub_time.setVisibility(View.VISIBLE);
            }else {
                tv_sub_time.setVisibility(View.GONE);
            }
        }

    }
}
