/*
 * A PopupWindow that only passes the content view, size and focusability through to the platform
 * constructor.
 */
package com.elnemex.fxl.ui.view.mView;

import android.view.View;
import android.widget.PopupWindow;

public class FxlPopWindow extends PopupWindow {
    public FxlPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }



}
