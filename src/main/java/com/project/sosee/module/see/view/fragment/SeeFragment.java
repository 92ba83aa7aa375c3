/*
 * Screen that only supplies its layout, fragment_see: it binds no views, loads no data and has no
 * presenter, because newP returns null.
 */
package com.project.sosee.module.see.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.project.mylibrary.mvp.BaseFragment;
import com.project.sosee.R;

/**
 * @desc : 看
 */
public class SeeFragment extends BaseFragment {

    @Override
    public void bindUI(View rootView) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_see;
    }

    @Override
    public Object newP() {
        return null;
    }
}
