/*
 * Carries a row click back to the screen.
 */
package com.project.mylibrary.base;

/**
 * 列表条目点击回调，tag 区分同一条目中被点击的控件。
 */
public interface ListItemCallback<T> {

    void onItemClick(int position, T model, int tag);
}
