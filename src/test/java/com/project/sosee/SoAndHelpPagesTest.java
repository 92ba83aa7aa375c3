/*
 * Checks the goods grid on MainActivity's first screen and the help pages reachable from the
 * device and Me tabs. The grid test waits until the GridView holds nine children. For each cell it
 * then compares the icon's source resource and the title, and checks that a tap toasts the title
 * centred. The help test follows every started intent by building the target activity from it with
 * startNext. It checks H5Activity's title and loaded address, and the two SimpleImageActivity
 * pages that LittleHelperActivity opens.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.me.view.activity.H5Activity;
import com.project.sosee.module.me.view.activity.LittleHelperActivity;
import com.project.sosee.module.me.view.activity.SimpleImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SoAndHelpPagesTest extends ServerTestBase {

    @Test
    public void goodsGridShowsNineCellsAndATapToastsItsTitleCentred() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_goods_type);
        // The cells are created by the grid's adapter after setup, so the main looper is idled
        // until all nine are present.
        waitFor(() -> grid.getChildCount() == 9);
        String[] titles = {"手表配饰", "箱包手袋", "美味零食", "居家清洁", "母婴用品", "乳品烘焙", "粮油调味", "酒水饮料", "数码家电"};
        int[] icons = {R.drawable.watch_accessories, R.drawable.bags_and_handbags, R.drawable.delicious_snacks,
                R.drawable.home_cleaning, R.drawable.mother_and_baby, R.drawable.dairy, R.drawable.grain_and_oil,
                R.drawable.beverages, R.drawable.digital_home};
        for (int i = 0; i < 9; i++) {
            View cell = grid.getChildAt(i);
            ImageView icon = cell.findViewById(R.id.iv_item_goods_type);
            // getCreatedFromResId reports the drawable resource the image came from, so icons[]
            // must follow the grid's cell order.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(titles[i], text(cell, R.id.tv_item_goods_type_title));
            // Each tap replaces the latest toast, so the title check right after it belongs to
            // this cell.
            cell.performClick();
            assertEquals(titles[i], latestToast());
            assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        }
    }

    @Test
    public void helpPagesOpenWithTheirTitlesAndAddresses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ll_open_help is looked up after switching to the device tab, which is where the click is
        // expected to find it.
        main.findViewById(R.id.rb_main_device).performClick();
        assertOpensH5(main, R.id.ll_open_help, "门禁使用说明", "https://cdn.vendor.example/images/221011img1.png");
        main.findViewById(R.id.rb_main_me).performClick();
        main.findViewById(R.id.tv_my_help).performClick();
        LittleHelperActivity helper = startNext(main, LittleHelperActivity.class);
        int[] rows = {R.id.rl_h1, R.id.rl_h2};
        String[] titles = {"电表缴费说明", "门禁使用说明"};
        for (int i = 0; i < 2; i++) {
            helper.findViewById(rows[i]).performClick();
            SimpleImageActivity image = startNext(helper, SimpleImageActivity.class);
            // Row i is expected to pass the int extra type as i + 1, so rl_h1 gives 1 and rl_h2
            // gives 2; 0 means the extra is missing.
            assertEquals(i + 1, image.getIntent().getIntExtra("type", 0));
            assertEquals(titles[i], text(image.getWindow().getDecorView(), R.id.tv_simple_image_title));
        }
    }

    /** Clicks the view and checks the H5 page it opens shows the title and loads the address. */
    static void assertOpensH5(Activity from, int viewId, String title, String url) {
        from.findViewById(viewId).performClick();
        // startNext fails the test if the click started any other activity than H5Activity.
        H5Activity h5 = startNext(from, H5Activity.class);
        assertEquals(title, text(h5.getWindow().getDecorView(), R.id.tv_h5_title));
        // The WebView's shadow records the last address given to loadUrl, so the load is checked
        // without any network traffic.
        assertEquals(url, shadowOf((WebView) h5.findViewById(R.id.wv_h5)).getLastLoadedUrl());
    }

    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // The shadow hands out each recorded start once, so every click that starts an activity
        // needs exactly one startNext.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The recorded intent is passed on so the new activity sees the extras its caller set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        // Casts to TextView, so the id must name a TextView in root's tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
