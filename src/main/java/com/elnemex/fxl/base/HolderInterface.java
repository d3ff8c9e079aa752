/*
 * Implementations build a view in load from a context and fill it with one item of type T in
 * setData.
 */
package com.elnemex.fxl.base;

import android.content.Context;
import android.view.View;

public interface HolderInterface<T> {
    /**
     * @description 加载布局
     */
    View load(Context context);

    /**
     * @description 设置数据
     */
    void setData(T data);
}
