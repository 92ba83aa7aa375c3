/*
 * Drives MainActivity's Me tab against the server that ServerTestBase starts. It checks that the
 * login prompt and the profile block follow the user cached in UserCacheUtils, and that logging
 * out and cancelling the account both empty that cache. The view is fetched again through reopen,
 * which switches tabs so the fragment reloads from the cache. Cancelling is refused for a freshly
 * registered account, and it goes through for the preset account.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MeFragmentTest extends ServerTestBase {

    private static View openMe(MainActivity a) {
        // reopen detours through the 搜 tab so this tab reloads; index 4 of the fragment manager's
        // list is taken as this tab's fragment.
        return reopen(a, R.id.rb_main_me, 4);
    }

    private static void assertLoggedIn(View me, boolean in) {
        // Logged out, only the login prompt is visible; logged in, it is gone and the group info
        // and log-out button are visible instead.
        assertEquals(in ? View.GONE : View.VISIBLE, me.findViewById(R.id.tv_me_login).getVisibility());
        assertEquals(in ? View.VISIBLE : View.GONE, me.findViewById(R.id.rl_group_info).getVisibility());
        assertEquals(in ? View.VISIBLE : View.GONE, me.findViewById(R.id.btn_login_out).getVisibility());
    }

    @Test
    public void profileStateFollowsCacheAndLogOutClearsIt() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertLoggedIn(openMe(a), false);
        // The user is cached after the activity was built, so the logged-in state only appears
        // once openMe reloads the tab.
        UserCacheEntity user = loginPreset();
        View me = openMe(a);
        assertLoggedIn(me, true);
        assertEquals("用户8000", ((TextView) me.findViewById(R.id.tv_me_nickname)).getText().toString());
        assertEquals("ID：" + user.getId(), ((TextView) me.findViewById(R.id.tv_user_id)).getText().toString());
        // The same view object is checked after the click, so the fragment must update it in place
        // without a reopen.
        me.findViewById(R.id.btn_login_out).performClick();
        assertNull(UserCacheUtils.getUserEntity());
        assertLoggedIn(me, false);
    }

    @Test
    public void cancelAccountRefusedWithPropertyElseLogsOut() throws Exception {
        register("13900139000");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = openMe(a);
        me.findViewById(R.id.tv_log_off).performClick();
        // The refusal comes back from the server asynchronously, so waitFor idles the main looper
        // until that toast is the latest one.
        waitFor(() -> "存在未消费或未提现的财产，不可注销".equals(latestToast()));
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertTrue(UserCacheUtils.isLogin());
        assertLoggedIn(me, true);
        UserCacheEntity user = loginPreset();
        me.findViewById(R.id.tv_log_off).performClick();
        waitFor(() -> UserCacheUtils.getUserEntity() == null);
        assertLoggedIn(me, false);
        // The request reuses the cancelled user's uid and token directly through NetApi, since the
        // cache is now empty.
        assertEquals(700, NetApi.getConstantService().MessageGetList(form("uid", user.getId(), "token", user.getToken())).blockingFirst().getRet());
    }
}
