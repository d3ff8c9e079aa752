package com.elnemex.fxl.ui.view.mView;

/**
 * Gets scroll changes from an MListView, with new positions before old ones.
 */
public interface MListViewListener {
	 /**
     * 滚动状态改变时调用
     *
     * @param scrollView 主容器本身
     * @param x          横向移动
     * @param y          纵向移动
     * @param oldX       旧的横向移动
     * @param oldY       旧的纵向移动
     */
    void onScrollChanged(MListView scrollView, int x, int y, int oldX, int oldY);
}
