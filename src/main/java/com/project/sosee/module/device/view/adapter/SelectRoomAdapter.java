/*
 * List adapter that shows each room name string in a single TextView row inflated from
 * item_select_room.
 */
package com.project.sosee.module.device.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.mylibrary.base.BaseListAdapter;
import com.project.sosee.R;

public class SelectRoomAdapter extends BaseListAdapter<String,SelectRoomAdapter.ViewHolder> {

    public SelectRoomAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    /**
     * Receives one row's String model; the text is replaced each time, so a recycled row never
     * shows an old name.
     */
    @Override
    protected void convert(ViewHolder holder, String model, int position) {
        holder.tv_item_select_room.setText(model);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_select_room;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_item_select_room;
        /**
         * Looks up the TextView once per inflated row, so convert does not search the view tree
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_item_select_room = itemView.findViewById(R.id.tv_item_select_room);
        }
    }
}
