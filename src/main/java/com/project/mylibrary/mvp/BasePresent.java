package com.project.mylibrary.mvp;

/**
 * 所有 Presenter 的基类，持有当前绑定的 View（Activity 或 Fragment）。
 */
public class BasePresent<V> {

    private V v;

    public void attachV(V view) {
        v = view;
    }

    public void detachV() {
        v = null;
    }

    /**
     * Null once the view has been destroyed.
     */
    public V getView() {
        return v;
    }
}
