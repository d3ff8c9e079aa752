/*
 * Declares three operations an implementing activity provides: scroll to finish, return its
 * SwipeBackLayout, and turn swipe-back on or off.
 */
package com.elnemex.fxl.ui.view.swipeback;

public interface SwipeBackActivityBase {

  public abstract void scrollToFinishActivity();

  public abstract SwipeBackLayout getSwipeBackLayout();

  public abstract void setSwipeBackEnable(boolean enable);
}
