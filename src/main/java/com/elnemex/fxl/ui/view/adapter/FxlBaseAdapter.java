/*
 * Base for list adapters that answers every item lookup with null and every item id with 0.
 */
package com.elnemex.fxl.ui.view.adapter;

import android.widget.BaseAdapter;

public abstract class FxlBaseAdapter extends BaseAdapter{

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

}
