/*
 * Shows one message handed over by the caller as a Serializable extra named "MessageEntity". It
 * fills in the icon, title, content and time, and the back icon finishes the screen.
 */
package com.project.sosee.module.message.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.mylibrary.mvp.BaseActivity;
import com.project.sosee.R;
import com.project.sosee.module.message.model.MainMessageEntity;

public class MessageDetailsActivity extends BaseActivity {
    ImageView iv_message_details_back;
    ImageView iv_message_details;
    TextView tv_m_details_title;
    TextView tv_m_details_time;
    TextView tv_m_message_details;

    @Override
    public void bindUI(View rootView) {
        // rootView is not used. The lookups go through the activity's own content view, so the
        // layout must already be set.
        iv_message_details_back = findViewById(R.id.iv_message_details_back);
        iv_message_details = findViewById(R.id.iv_message_details);
        tv_m_details_title = findViewById(R.id.tv_m_details_title);
        tv_m_details_time = findViewById(R.id.tv_m_details_time);
        tv_m_message_details = findViewById(R.id.tv_m_message_details);
    }

    @Override
    public void setListener() {
        iv_message_details_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDetailsActivity.this.finish();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The extra must hold a MainMessageEntity. If it is missing, every view keeps the defaults
        // from its layout.
        MainMessageEntity messageEntity = (MainMessageEntity) this.getIntent().getSerializableExtra("MessageEntity");
        if (messageEntity != null) {
            if (TextUtils.isEmpty(messageEntity.getAvatar())) {
                iv_message_details.setImageResource(R.mipmap.logo);
            } else {
                iv_message_details.setImageResource(R.mipmap.logo);
            }
            if (messageEntity.getMsgType() == 1) {
                tv_m_details_title.setText("系统消息");
            } else {
                tv_m_details_title.setText("系统消息");
            }
            // Content and time are shown exactly as the entity holds them; the time is not
            // formatted.
            tv_m_message_details.setText(messageEntity.getContent());
            tv_m_details_time.setText(messageEntity.getAddtime());
        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_details;
    }

    @Override
    public Object newP() {
        // No presenter: this screen only displays the data it was given.
        return null;
    }
}
