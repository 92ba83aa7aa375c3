/*
 * Base Activity that runs its setup in a fixed order and manages an optional presenter. onCreate
 * registers the activity with ActionUtils, sets the layout, then calls bindUI, setListener and
 * initData in that order, so initData can rely on views and listeners being ready. getP creates
 * the presenter on first use and attaches this activity to it. onDestroy detaches and drops the
 * presenter and unregisters the activity.
 */
package com.project.mylibrary.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.project.mylibrary.utils.ActionUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Activity 基类：布局、bindUI、setListener、initData 依次执行，P 在第一次 getP() 时创建。
 */
public abstract class BaseActivity<P> extends RxAppCompatActivity {

    protected Activity context;

    private P p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered before the layout is set, so ActionUtils.OutSign can finish it even if setup
        // fails later.
        ActionUtils.getInstance().addActivity(this);
        setContentView(getLayoutId());
        // The root view of the layout, under the window's content frame.
        bindUI(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // Empty by default; subclasses override it to hook listeners after bindUI has found the
        // views.
        setListener();
        initData(savedInstanceState);
    }

    public P getP() {
        if (p == null) {
            p = newP();
            // Only BasePresent presenters get the view attached; any other type returned by newP
            // is kept as it is.
            if (p instanceof BasePresent) {
                ((BasePresent) p).attachV(this);
            }
        }
        return p;
    }

    public void setListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (p instanceof BasePresent) {
            ((BasePresent) p).detachV();
        }
        p = null;
        // Unregistering here keeps ActionUtils from finishing an activity that is already
        // destroyed.
        ActionUtils.getInstance().removeActivity(this);
    }

    public abstract int getLayoutId();

    public abstract void bindUI(View rootView);

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();
}
