/*
 * A FlowLayout that also carries one selection string, which callers set and read; the layout's
 * own arrangement does not use it.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 可选择显示的flowLayout
 */
public class SelectableFlowLayout extends FlowLayout {

    public SelectableFlowLayout(Context context) {
        super(context);
    }

    public SelectableFlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SelectableFlowLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Null until setSelectStr is called; stored and returned as given.
     */
    private String select;

    public void setSelectStr(String str) {
        select = str;
    }

    public String getSelectStr() {
        return this.select;
    }

}
