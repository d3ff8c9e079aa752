/*
 * Binds one Coupon into a list row inflated from the coupon_cell layout. load inflates the row and
 * lets xUtils fill the annotated view fields, so it must run before setData. setData first sets
 * the usable or greyed look and the status tag through setUsed, then writes the amount, title, two
 * condition lines and the validity period. The list adapters keep one holder per row view in the
 * view's tag and call setData again when a row is reused, so each bind must reset every view it
 * changes.
 */
package com.elnemex.fxl.ui.coupon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.HolderInterface;
import com.elnemex.fxl.model.Coupon;
import com.elnemex.fxl.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CouponCellHolder implements HolderInterface<Coupon> {
    @ViewInject(R.id.tv_case_1)
    TextView tv_case_1;
    @ViewInject(R.id.tv_case_2)
    TextView tv_case_2;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_rmb)
    TextView tv_rmb;
    @ViewInject(R.id.tv_type)
    TextView tv_type;
    @ViewInject(R.id.iv_tag)
    ImageView iv_tag;
    @ViewInject(R.id.back)
    View back;
    @Override
    public View load(Context context) {
        View v = View.inflate(context, R.layout.coupon_cell, null);
        // Injection fills the @ViewInject fields from v; until it runs all of them are null and
        // setData would throw.
        ViewUtils.inject(this,v);
        return v;
    }

    @Override
    public void setData(Coupon obj) {
        // Runs on every bind, so a reused row that was greyed for an earlier coupon returns to
        // normal when the new coupon can be used.
        setUsed(obj);

        tv_num.setText(""+ Util.formatMoney(obj.amount));
        tv_type.setText(obj.title);
        tv_case_1 .setText(" · "+obj.getCase1());
        tv_case_2 .setText(" · "+obj.getCase2());
        tv_time .setText(" · "+obj.getTimeScope());
    }

    // Unusable coupons are shown selected (greyed) with a status tag image
    private void setUsed(Coupon obj){
        boolean canUse = true ;
        if(!obj.canUse()){
            canUse = false ;
        }
        back.setSelected(!canUse);
        tv_rmb.setSelected(!canUse);
        tv_num.setSelected(!canUse);
        tv_type.setSelected(!canUse);
        // GONE rather than INVISIBLE, so a usable coupon's row leaves no empty space for the tag.
        iv_tag.setVisibility(canUse? View.GONE:View.VISIBLE);
        if(!canUse){
            // The image is set only when the tag is shown; while hidden it may still hold an older
            // coupon's image, which is harmless because it is not drawn.
            iv_tag.setImageResource(obj.getImage());
        }
    }

}
