/*
 * A ListView that adds nothing, forwarding only the context-and-attributes constructor.
 */
package com.elnemex.fxl.ui.view.mView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MListView extends ListView {

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
