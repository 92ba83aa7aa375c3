// Stand-in for the MultipleStatusView library (com.classic.common): wraps its XML content and shows one state at a time.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MultipleStatusView extends RelativeLayout {
    /** State views, keyed by their word (default views) or by their layout id (empty layouts). */
    private final Map<Object, View> states = new HashMap<>();
    private OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    public void showLoading() {
        showWord("加载中…", false);
    }

    public void showEmpty() {
        showWord("暂无数据", false);
    }

    public void showError() {
        showWord("加载失败，点击重试", true);
    }

    public void showNoNetwork() {
        showWord("网络异常，点击重试", true);
    }

    public void showEmpty(int layoutId, ViewGroup.LayoutParams layoutParams) {
        View view = states.get(layoutId);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            addState(layoutId, view, layoutParams);
        }
        View retry = view.findViewById(getResources().getIdentifier("empty_retry_view", "id", getContext().getPackageName()));
        if (retry != null) {
            retry.setOnClickListener(onRetryClickListener);
        }
        show(view);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Each default state here is a single centred TextView holding a fixed word, whereas the
     * library inflates its own layout for each state; ServerTestBase.state reads that word.
     */
    private void showWord(String word, boolean retry) {
        View view = states.get(word);
        if (view == null) {
            TextView text = new TextView(getContext());
            text.setText(word);
            text.setGravity(Gravity.CENTER);
            view = text;
            addState(word, view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (retry) {
            view.setOnClickListener(onRetryClickListener);
        }
        show(view);
    }

    private void addState(Object key, View view, ViewGroup.LayoutParams layoutParams) {
        states.put(key, view);
        addView(view, layoutParams);
    }

    /** Shows the given state view alone, or the content (every child that is not a state view) for null. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = state == null ? !states.containsValue(child) : child == state;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
