/*
 * Shows a fixed instruction image with a matching title: a type extra of 2 picks one image, and
 * any other value, including the default 1 when the extra is absent, picks the other. Glide loads
 * the remote image into iv_show_image, and the back icon just triggers the normal back behaviour.
 */
package com.project.sosee.module.me.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.mylibrary.mvp.BaseActivity;
import com.project.sosee.R;

public class SimpleImageActivity extends BaseActivity {

    ImageView iv_simple_image;
    TextView tv_simple_image_title;
    ImageView iv_show_image;

    @Override
    public void bindUI(View rootView) {
        iv_simple_image = findViewById(R.id.iv_simple_image);
        tv_simple_image_title = findViewById(R.id.tv_simple_image_title);
        iv_show_image = findViewById(R.id.iv_show_image);
    }

    @Override
    public void setListener() {
        iv_simple_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            tv_simple_image_title.setText("门禁使用说明");
            Glide.with(this)
                    .load("https://cdn.example/images/221011img1.png")
                    .into(iv_show_image);
        } else {
            tv_simple_image_title.setText("电表缴费说明");
            // Glide.with(this) ties the load to this activity's lifecycle, so the request stops
            // when the activity is destroyed.
            Glide.with(this)
                    .load("https://cdn.example/images/221011img2.png")
                    .into(iv_show_image);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_image;
    }

    @Override
    public Object newP() {
        // No presenter is used, and no code in this class calls getP.
        return null;
    }
}
