/*
 * Inflates a fixed layout into this frame and keeps four text views from it for showing a money
 * amount in separate pieces.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnemex.fxl.R;

import java.math.BigDecimal;

/**
 * 富文本显示价格
 */
public class RichMoneyView extends FrameLayout {
    /**
     * Only the XML-inflation constructor exists, so the view is built from a layout. The four
     * lookups depend on the IDs inside rich_money_view_layout.
     */
    public RichMoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rich_money_view_layout, this);
        tv_rmb = (TextView) findViewById(R.id.tv_rmb);
        tv_int = (TextView) findViewById(R.id.tv_int);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_dec = (TextView) findViewById(R.id.tv_dec);
    }

    TextView tv_rmb;
    TextView tv_int;
    TextView tv_point;
    TextView tv_dec;

    public void setText(final BigDecimal money) {
    }

    public void setText(final BigDecimal money, int sizeLeft, int sizeMid, int sizeRight) {
    }
}
