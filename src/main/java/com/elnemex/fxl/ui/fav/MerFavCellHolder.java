/*
 * Binds one favourite merchant to a list row through the shared holder interface: load inflates
 * the row and injects the annotated fields, and setData then fills them from a merchant, so load
 * must come first.
 */
package com.elnemex.fxl.ui.fav;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.model.MerchantSimpleDTO;
import com.elnemex.fxl.ui.view.HttpImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MerFavCellHolder implements HolderInterface<MerchantSimpleDTO>{

    @ViewInject(R.id.riv_pic) HttpImageView riv_pic;
    @ViewInject(R.id.title) TextView title;
    @ViewInject(R.id.tv_time) TextView tv_time;
    @ViewInject(R.id.tv_place) TextView tv_place;
    @ViewInject(R.id.tv_stars) TextView tv_stars;

    @Override
    public View load(Context context) {
        View v = View.inflate(context, R.layout.mer_fav_cell,null);
        ViewUtils.inject(this,v);
        return v;
    }

    @Override
    public void setData(MerchantSimpleDTO obj) {
        riv_pic.setUrl(obj.getMerchantLogoUrl());
        title.setText(obj.getMerchantName());
        // Concatenating with an empty string turns the event count into text.
        tv_time.setText(""+obj.getEventCount());
        tv_place.setText(obj.getAddress());
        // The score is shown with one decimal in the default locale, inside brackets; for example,
        // a score of 4.56 gives "(4.6分)".
        tv_stars.setText("("+ String.format("%.1f",obj.getScore())+"分)");
    }
}
