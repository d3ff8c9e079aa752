/*
 * Builds a bottom share popup once in the constructor and reuses it across show and dismiss calls.
 * The caller attaches click handlers to the two share rows, plus an optional dismiss listener,
 * through the setters. These all act on views created in the constructor, so they work in any
 * order relative to show. Both cancel views close the popup.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnemex.fxl.R;

public class WeixinShareAlertDialog {
    private PopupWindow shareWindow;
    private View share_window;
    private Context mContext;
    private LinearLayout ll_share_to_moments;
    private LinearLayout ll_share_to_friend;

    public WeixinShareAlertDialog(Context mContext) {
        this.mContext = mContext;

        share_window = LayoutInflater.from(mContext).inflate(R.layout.share_window, null);
        ll_share_to_moments = (LinearLayout) share_window.findViewById(R.id.ll_share_to_moments);
        ll_share_to_friend = (LinearLayout) share_window.findViewById(R.id.ll_share_to_friend);

        // The cancel button and the separate cancel area both just dismiss, which also fires any
        // dismiss listener that has been set.
        share_window.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        share_window.findViewById(R.id.v_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Full width, content height and focusable, so the popup receives key events such as Back
        // while open.
        shareWindow = new PopupWindow(share_window, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        shareWindow.setAnimationStyle(R.style.pop_animation);
    }

    public void setShareToCircleListener(View.OnClickListener shareToCircleListener) {
        ll_share_to_moments.setOnClickListener(shareToCircleListener);
    }

    public void setShareToFriendsListener(View.OnClickListener shareToFriendsListener) {
        ll_share_to_friend.setOnClickListener(shareToFriendsListener);
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        shareWindow.setOnDismissListener(dismissListener);
    }

    public boolean isShowing(){
        return shareWindow.isShowing();
    }

    public void show() {
        // On older platform versions a popup closes on outside touches only when it has a
        // background, hence this drawable alongside outside touchability.
        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.setOutsideTouchable(true);
        shareWindow.showAtLocation(share_window, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        shareWindow.dismiss();
    }

}
