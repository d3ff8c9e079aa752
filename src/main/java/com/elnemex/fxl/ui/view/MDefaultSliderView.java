/*
 * A DefaultSliderView that adds nothing; only the context constructor is forwarded.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;

import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

public class MDefaultSliderView extends DefaultSliderView {

    public MDefaultSliderView(Context context) {
        super(context);
    }
}
