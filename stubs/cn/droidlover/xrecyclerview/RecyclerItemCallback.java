// Stand-in for the XRecyclerView library (cn.droidlover): the item-click callback of RecyclerAdapter.
package cn.droidlover.xrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerItemCallback<T, VH extends RecyclerView.ViewHolder> {
    public abstract void onItemClick(int position, T model, int tag, VH holder);
}
