/*
 * Renders the door list as rows showing each house name. The selected door gets a highlighted
 * icon, bold blue text and a visible iv_item_ble icon. Row clicks are reported to the adapter's
 * item-click listener.
 */
package com.project.sosee.module.device.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.mylibrary.base.BaseRecyclerAdapter;
import com.project.sosee.R;
import com.project.sosee.module.device.model.DoorVOEntity;

public class OpenDoorAdapter extends BaseRecyclerAdapter<DoorVOEntity, OpenDoorAdapter.ViewHolder> {

    public OpenDoorAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position indexes the inherited data list directly, so the list must hold an entry
        // for every bound position.
        DoorVOEntity doorVo = data.get(position);
        holder.tv_item_door_name.setText(doorVo.getHouse_name());
        // Both branches set the icon, typeface, colour and iv_item_ble visibility, so a recycled
        // row never keeps styling from its earlier state.
        if (doorVo.isSelect()) {
            holder.iv_item_open_icon.setImageResource(R.drawable.open_icon_selected);
            holder.tv_item_door_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tv_item_door_name.setTextColor(Color.parseColor("#4992ff"));
            holder.iv_item_ble.setVisibility(View.VISIBLE);
        } else {
            holder.iv_item_open_icon.setImageResource(R.drawable.open_icon_not_selected);
            holder.tv_item_door_name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tv_item_door_name.setTextColor(Color.parseColor("#333333"));
            holder.iv_item_ble.setVisibility(View.GONE);
        }
        // A new listener is set on every bind; it captures this bind's position and entity and
        // passes 0 and the holder as the remaining arguments.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no listener is registered, the click is ignored.
                if(getRecItemClick()!=null)
                    getRecItemClick().onItemClick(position,doorVo,0,holder);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_open_door;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_open_icon;
        TextView tv_item_door_name;
        ImageView iv_item_ble;
        View v_item_line;

        public ViewHolder(View view) {
            super(view);
            iv_item_open_icon = view.findViewById(R.id.iv_item_open_icon);
            tv_item_door_name = view.findViewById(R.id.tv_item_door_name);
            iv_item_ble = view.findViewById(R.id.iv_item_ble);
            v_item_line = view.findViewById(R.id.v_item_line);
        }
    }

}
