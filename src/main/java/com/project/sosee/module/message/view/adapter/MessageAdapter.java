/*
 * Binds MainMessageEntity items from the inherited data list into item_main_message rows for a
 * RecyclerView. Each row shows the logo icon, a title, the content and the time. Clicks are
 * forwarded to the registered item-click listener, and the bottom divider is hidden on the last
 * row.
 */
package com.project.sosee.module.message.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.mylibrary.base.BaseRecyclerAdapter;
import com.project.sosee.R;
import com.project.sosee.module.message.model.MainMessageEntity;

public class MessageAdapter extends BaseRecyclerAdapter<MainMessageEntity, MessageAdapter.ViewHolder> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // position comes straight from the RecyclerView, so data must match what the adapter last
        // reported or this lookup reads the wrong item.
        final MainMessageEntity bean = data.get(position);
        if (TextUtils.isEmpty(bean.getAvatar())) {
            viewHolder.iv_message.setImageResource(R.mipmap.logo);
        } else {
            viewHolder.iv_message.setImageResource(R.mipmap.logo);
        }
        if (bean.getMsgType() == 1) {
            viewHolder.tv_item_message_title.setText("系统消息");
        } else {
            viewHolder.tv_item_message_title.setText("系统消息");
        }
        viewHolder.tv_item_message_details.setText(bean.getContent());
        viewHolder.tv_item_message_time.setText(bean.getAddtime());

        // The listener captures this bind's position and bean. The item-click listener is looked
        // up at click time, so one registered after binding still receives clicks, and with none
        // registered the click is ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, bean, 0, viewHolder);
                }

            }
        });

        // With 3 items, position 2 satisfies 2 >= 3 - 1 and hides the divider, while positions 0
        // and 1 show it. The else branch is needed because recycled holders keep the visibility
        // from their previous bind.
        if (position >= data.size() - 1) { //最后一条隐藏
            viewHolder.view_item_message_line.setVisibility(View.GONE);

        } else {
            viewHolder.view_item_message_line.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_main_message;
    }

    /**
     * Looks up the row's views once per holder so that binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_message;
        TextView tv_item_message_title;
        TextView tv_item_message_details;
        TextView tv_item_message_time;
        View view_item_message_line; //最后一条隐藏线条

        public ViewHolder(View view) {
            super(view);
            iv_message = view.findViewById(R.id.iv_message);
            tv_item_message_title = view.findViewById(R.id.tv_item_message_title);
            tv_item_message_details = view.findViewById(R.id.tv_item_message_details);
            tv_item_message_time = view.findViewById(R.id.tv_item_message_time);
            view_item_message_line = view.findViewById(R.id.view_item_message_line);
        }

    }
}
