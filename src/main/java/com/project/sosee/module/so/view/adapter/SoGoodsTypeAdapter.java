/*
 * Binds GoodsTypeGridEntity items to item_so_goods_type rows. getLayoutId names the row layout,
 * newViewHolder wraps each row in a ViewHolder that looks up its image and title views once, and
 * convert fills those views for each position and forwards taps to the callback set by the owning
 * screen.
 */
package com.project.sosee.module.so.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.mylibrary.base.BaseListAdapter;
import com.project.sosee.R;
import com.project.sosee.module.so.model.GoodsTypeGridEntity;

/**
 * @desc : 搜索物品类型适配器
 */
public class SoGoodsTypeAdapter extends BaseListAdapter<GoodsTypeGridEntity, SoGoodsTypeAdapter.ViewHolder> {

    public SoGoodsTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    @Override
    protected void convert(final ViewHolder holder, final GoodsTypeGridEntity item, final int position) {
        // imageId goes straight to setImageResource, so it must be a drawable resource id.
        holder.iv_item_goods_type.setImageResource(item.getImageId());
        holder.tv_item_goods_type_title.setText(item.getTitleName());

        // The listener is set again on every bind and captures this call's position and item, so a
        // recycled row reports the item it now shows; the tag is always 0.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered, taps are ignored.
                if (getCallback() != null) {
                    getCallback().onItemClick(position, item, 0);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_so_goods_type;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_item_goods_type;
        TextView tv_item_goods_type_title;

        public ViewHolder(View view) {
            super(view);
            iv_item_goods_type = view.findViewById(R.id.iv_item_goods_type);
            tv_item_goods_type_title = view.findViewById(R.id.tv_item_goods_type_title);
        }
    }
}
