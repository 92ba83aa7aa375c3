/*
 * Hosts the five tabs in fl_main_content and switches them from the radio group. initData adds
 * each fragment once under the tag "tab" plus its index and hides all but the first, or reuses a
 * fragment the manager restored. The checked-change listener then hides the fragment at current,
 * finds the new index in tabIds and shows that fragment. current and the fragments array are the
 * state the two share.
 */
package com.project.sosee.module.main.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.project.mylibrary.mvp.BaseActivity;
import com.project.sosee.R;
import com.project.sosee.module.device.view.fragment.DeviceFragment;
import com.project.sosee.module.me.view.fragment.MeFragment;
import com.project.sosee.module.message.view.fragment.MessageFragment;
import com.project.sosee.module.see.view.fragment.SeeFragment;
import com.project.sosee.module.so.view.fragment.SoFragment;

/**
 * The start screen: the five tab fragments in one container, all added at start and switched with
 * show/hide, so each keeps its state and gets onHiddenChanged.
 */
public class MainActivity extends BaseActivity {
    RadioGroup rg_main_tab;

    /**
     * The order must match tabIds: index i of both arrays is the same tab.
     */
    final Fragment[] fragments = {new SoFragment(), new SeeFragment(), new DeviceFragment(),
            new MessageFragment(), new MeFragment()};
    final int[] tabIds = {R.id.rb_main_so, R.id.rb_main_see, R.id.rb_main_device,
            R.id.rb_main_message, R.id.rb_main_me};
    int current;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void bindUI(View rootView) {
        rg_main_tab = findViewById(R.id.rg_main_tab);
    }

    @Override
    public void setListener() {
        rg_main_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The old tab is hidden before current changes. If checkedId matches no entry,
                // current stays the same, and the same fragment is hidden and shown again in one
                // transaction.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(fragments[current]);
                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i] == checkedId) {
                        // For example, with current 0 and the device button checked, i becomes 2,
                        // so SoFragment is hidden and DeviceFragment is shown.
                        current = i;
                    }
                }
                transaction.show(fragments[current]).commit();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Created again (rotation, restore): the fragment manager has brought the tabs back.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
                continue;
            }
            // findFragmentByTag looks up this tag after recreation, so it must stay "tab" plus the
            // index.
            transaction.add(R.id.fl_main_content, fragments[i], "tab" + i);
            if (i != 0) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        // RadioGroup calls its listener only when the checked id changes. If the listener is
        // already set, it hides and re-shows fragment 0 while current is still 0.
        rg_main_tab.check(R.id.rb_main_so);
    }

    @Override
    public Object newP() {
        return null;
    }
}
