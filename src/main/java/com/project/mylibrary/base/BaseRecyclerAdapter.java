/*
 * Creates RecyclerView holders for subclasses by inflating getLayoutId() into the parent without
 * attaching it and passing the view to newViewHolder.
 */
package com.project.mylibrary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

/**
 * RecyclerView 适配器基类：每个条目按 getLayoutId() 创建，由 newViewHolder 生成 ViewHolder。
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerAdapter<T, VH> {

    public BaseRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every item of one adapter uses the same layout.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return newViewHolder(view);
    }

    public abstract int getLayoutId();

    public abstract VH newViewHolder(View view);
}
