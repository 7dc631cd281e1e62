/*
 * Contract a view keeps with its presenter of type T, plus context and visibility access.
 */
package com.baidu.libnetutil;

import android.content.Context;

public interface BaseView<T> {
    void setPresenter(T presenter);

    Context getContext();

    void setVisibility(int visibility);

    int getVisibility();
}
