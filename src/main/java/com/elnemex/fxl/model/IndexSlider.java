/*
 * Serializable slider item whose click opens an event detail, a merchant detail or a web page
 * according to urlType.
 */
package com.elnemex.fxl.model;

import android.content.Context;

import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.merchant.MerDetailActivity;
import com.elnemex.fxl.ui.view.mView.WebViewWithGoBackActivity;

import java.io.Serializable;

import renneren.com.o2o.util.StringUtil;

public class IndexSlider implements Serializable {
    public String imageUrl;
    public int urlType;//1活动,2商家,3网址
    public String entityId;
    public String entityTitle;
    public String linkUrl;

    public void onClicked(Context context) {
        // Each target reads its own field: types 1 and 2 use entityId and type 3 uses linkUrl. A
        // missing value, or any other type including 0, leaves the click without effect;
        // entityTitle is not read here.
        switch (urlType) {
            case 1:
                if (StringUtil.isNotEmpty(entityId))
                    EventDetailActivity.start(context, entityId);
                break;
            case 2:
                if (StringUtil.isNotEmpty(entityId))
                    MerDetailActivity.start(context, entityId);
                break;
            case 3:
                if (StringUtil.isNotEmpty(linkUrl)) {
                    WebViewWithGoBackActivity.show(context, "url", linkUrl);
                }
                break;
            case 0:
            default:
                break;
        }
    }

}
