/*
 * Checks MainActivity's tab frame. The crash handler must already be the default handler, and the
 * activity starts with five fragments, of which only the first is visible. Each radio button shows
 * only its own fragment and hides the rest. After the activity is recreated, as on rotation, the
 * fragment manager still holds exactly five fragments, and tab clicks still switch which one is
 * visible.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.project.sosee.global.CrashHandler;
import com.project.sosee.module.device.view.fragment.DeviceFragment;
import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.see.view.fragment.SeeFragment;
import com.project.sosee.module.so.view.fragment.SoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void startsWithFiveTabsAndSwitchesThemWithShowHide() {
        // The crash handler is installed during application startup, before any activity is built.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The fragments are added once and switched by hide and show, so their list indices follow
        // the tab order.
        assertEquals(5, fragments.size());
        assertTrue(fragments.get(0) instanceof SoFragment);
        for (int i = 1; i < 5; i++) assertTrue(fragments.get(i).isHidden());
        String[] labels = {"搜", "看", "门禁", "消息", "我的"};
        int[] ids = {R.id.rb_main_so, R.id.rb_main_see, R.id.rb_main_device, R.id.rb_main_message, R.id.rb_main_me};
        for (int i = 0; i < 5; i++) {
            RadioButton tab = activity.findViewById(ids[i]);
            assertEquals(labels[i], tab.getText().toString());
            tab.performClick();
            waitFor(() -> true);
            // After each tap, only fragment i is visible.
            for (int j = 0; j < 5; j++) assertEquals(i == j, !fragments.get(j).isHidden());
        }
        assertTrue(fragments.get(1) instanceof SeeFragment && fragments.get(1).getView() != null);
        assertTrue(fragments.get(2) instanceof DeviceFragment);
        // Showing the door tab leaves Bluetooth off; in DeviceFragmentTest it is switched on only
        // by tapping the open button.
        assertFalse(BleManager.getInstance().isBlueEnable());
        activity = controller.recreate().get(); // 我的 shown, then created again as on rotation
        activity.findViewById(R.id.rb_main_see).performClick();
        waitFor(() -> true);
        fragments = activity.getSupportFragmentManager().getFragments();
        // Recreation restores the five fragments rather than adding a second set, and the see tab
        // is the only one shown.
        assertEquals(5, fragments.size());
        for (Fragment f : fragments) assertEquals(f instanceof SeeFragment, !f.isHidden());
    }
}
