/*
 * Base Fragment that runs its setup in a fixed order and manages an optional presenter.
 * onCreateView inflates getLayoutId() without attaching it to the container. onViewCreated then
 * calls bindUI, setListener and initData in that order. getP creates the presenter on first use
 * and attaches this fragment. It is detached only in onDestroy, so one presenter outlives view
 * recreations within the same fragment instance.
 */
package com.project.mylibrary.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * Fragment 基类：布局、bindUI、setListener、initData 依次执行，P 在第一次 getP() 时创建。
 */
public abstract class BaseFragment<P> extends RxFragment {

    protected Activity context;

    private P p;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the hosting activity rather than the Context argument, so subclasses get an
        // Activity typed reference.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after the view exists, so bindUI receives the inflated root and initData sees bound
        // views.
        super.onViewCreated(view, savedInstanceState);
        bindUI(view);
        setListener();
        initData(savedInstanceState);
    }

    public P getP() {
        if (p == null) {
            p = newP();
            // Only BasePresent presenters get the fragment attached; other types are kept
            // unchanged.
            if (p instanceof BasePresent) {
                ((BasePresent) p).attachV(this);
            }
        }
        return p;
    }

    public void setListener() {

    }

    @Override
    public void onDestroy() {
        // Detaching in onDestroy rather than onDestroyView keeps the presenter for the fragment's
        // whole life, across view rebuilds.
        super.onDestroy();
        if (p instanceof BasePresent) {
            ((BasePresent) p).detachV();
        }
        p = null;
    }

    public abstract int getLayoutId();

    public abstract void bindUI(View rootView);

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();
}
