/*
 * Backs a ListView or GridView with the adapter's own item list. setData copies items in and
 * refreshes the view. getView inflates getLayoutId() only when no recycled row is offered, builds
 * that row's holder with newViewHolder and keeps it in the row's tag, then calls convert for the
 * position. Subclasses supply the layout, the holder and the binding, and can pass row clicks to
 * the ListItemCallback they read through getCallback.
 */
package com.project.mylibrary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView 适配器基类：每行只创建一次布局，ViewHolder 存在行的 tag 中。
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseAdapter {

    protected Context context;

    /**
     * setData copies into this list instead of keeping the caller's, so later changes to the
     * caller's list show only after another setData.
     */
    protected List<T> data = new ArrayList<>();

    private ListItemCallback<T> callback;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the list and refreshes the view.
     */
    public void setData(List<T> data) {
        this.data.clear();
        // A null list leaves the adapter empty.
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ListItemCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(ListItemCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = newViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder made when it was inflated, so the cast
            // gives back that holder.
            holder = (VH) convertView.getTag();
        }
        // convert runs for fresh and recycled rows alike, so it must set every view state the row
        // shows, or values from an earlier item stay visible.
        convert(holder, data.get(position), position);
        return convertView;
    }

    protected abstract VH newViewHolder(View convertView);

    protected abstract void convert(VH holder, T item, int position);

    protected abstract int getLayoutId();
}
