/*
 * Contract that maps a list position and its model to a layout and view type.
 */
package com.xt.xtbaselib.base;

public interface MultiItemTypeSupport<T>{
    int getLayoutId(int position, T model);
    int getViewTypeCount();
    int getItemViewType(int position, T model);
}
