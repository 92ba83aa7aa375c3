/*
 * Shows a web page under a title bar whose back icon closes the activity. The title and the
 * address both come from the starting intent's extras and are read once in initData.
 */
package com.project.sosee.module.me.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.mylibrary.mvp.BaseActivity;
import com.project.sosee.R;

/**
 * Shows the page of the "url" extra under the title of the "WebTitle" extra.
 */
public class H5Activity extends BaseActivity {
    ImageView iv_h5_back;
    TextView tv_h5_title;
    WebView wv_h5;

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    public void bindUI(View rootView) {
        iv_h5_back = findViewById(R.id.iv_h5_back);
        tv_h5_title = findViewById(R.id.tv_h5_title);
        wv_h5 = findViewById(R.id.wv_h5);
    }

    @Override
    public void setListener() {
        iv_h5_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() leaves the screen at once; pages visited inside the WebView are not
                // stepped back through.
                finish();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing WebTitle extra gives null, which TextView shows as empty text.
        tv_h5_title.setText(getIntent().getStringExtra("WebTitle"));
        // Links open inside this WebView instead of an outside browser.
        wv_h5.setWebViewClient(new WebViewClient());
        wv_h5.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public Object newP() {
        return null;
    }
}
