/*
 * Binds each house's door key entry to a row showing the house name and the code dated today.
 */
package com.project.sosee.module.device.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.mylibrary.base.BaseRecyclerAdapter;
import com.project.sosee.R;
import com.project.sosee.module.device.model.DoorKeysEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DoorKeysAdapter extends BaseRecyclerAdapter<DoorKeysEntity, DoorKeysAdapter.ViewHolder> {

    /**
     * The yyyy-MM-dd pattern must produce exactly the KeysEntity.date strings, because matching
     * uses String.equals.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DoorKeysAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DoorKeysEntity doorKeysEntity = data.get(position);

        holder.tv_room_name.setText(doorKeysEntity.house_name);
        // Cleared first because holders are recycled; without it, a house with no code for today
        // would show a previous row's code.
        holder.tv_room_key.setText("");
        // show the code whose date is today, taken on each bind
        String date = simpleDateFormat.format(new Date());
        // Every match overwrites the text, so if two keys carry today's date the last one in the
        // list is shown; with no match the field stays empty.
        for (DoorKeysEntity.KeysEntity ke:doorKeysEntity.keys) {
            if (date.equals(ke.date))
                holder.tv_room_key.setText(ke.code);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_door_key;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_room_name;
        TextView tv_room_key;


        public ViewHolder(View view) {
            super(view);
            tv_room_name = view.findViewById(R.id.tv_room_name);
            tv_room_key = view.findViewById(R.id.tv_room_key);
        }
    }

}
