/*
 * Binds a Coupon into a selectable row from the coupon_cell_sel layout, where iv_sel marks the
 * chosen coupon. load must run first so injection fills the fields. The two-argument setData
 * writes the text, then sets or clears the mark by comparing the coupon with a given id. setSelect
 * lets a click handler move the mark later without rebinding the row.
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

public class CouponCellSelHolder implements HolderInterface<Coupon> {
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
    @ViewInject(R.id.iv_sel)
    ImageView iv_sel;
    @ViewInject(R.id.iv_tag)
    ImageView iv_tag;

    View v;

    @Override
    public View load(Context context) {
        v = View.inflate(context, R.layout.coupon_cell_sel, null);
        ViewUtils.inject(this,v);
        return v;
    }

    @Override
    public void setData(Coupon obj) {
        tv_num.setText(""+ Util.formatMoney(obj.amount));
        tv_type.setText(obj.title);
        tv_case_1 .setText(" · "+obj.getCase1());
        tv_case_2 .setText(" · "+obj.getCase2());
        tv_time .setText(" · "+obj.getTimeScope());
    }

    public void setData(Coupon obj,String couponId) {
        setData(obj);

        // The Coupon object itself is passed to equals with the id string, so the outcome rests on
        // Coupon.equals. The else branch clears the mark, which also resets a reused row that was
        // marked for an earlier coupon.
        if(obj.equals(couponId)){
            setSelect(true);
        }else{
            setSelect(false);
        }
    }


    public void setSelect(boolean selected) {
        // Only the selected state changes; iv_sel's drawable states decide how a marked row looks.
        iv_sel.setSelected(selected);
    }

}
