package com.elnemex.fxl.ui.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A titled list chooser; the Builder is the framework AlertDialog's (setItems, setTitle, create).
 */
public class CustomListAlertDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
