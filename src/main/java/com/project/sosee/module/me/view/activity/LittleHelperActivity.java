/*
 * Shows a help menu whose two rows each open SimpleImageActivity, passing type 1 or type 2 as the
 * only extra, while the back icon closes the menu. There is no presenter and no data loading.
 */
package com.project.sosee.module.me.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.mylibrary.mvp.BaseActivity;
import com.project.sosee.R;

public class LittleHelperActivity extends BaseActivity {
    ImageView iv_little_helper_back;
    RelativeLayout rl_h1;
    RelativeLayout rl_h2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_little_helper;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        // No presenter exists for this screen, so getP() must not be used here.
        return null;
    }

    @Override
    public void bindUI(View rootView) {
        iv_little_helper_back = findViewById(R.id.iv_little_helper_back);
        rl_h1 = findViewById(R.id.rl_h1);
        rl_h2 = findViewById(R.id.rl_h2);
    }

    @Override
    public void setListener() {
        iv_little_helper_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_h1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SimpleImageActivity.class);
                // The "type" extra is the only value sent to SimpleImageActivity; the rl_h2
                // listener below sends 2 instead.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        rl_h2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SimpleImageActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }
}
