/*
 * Checks the message tab through its MultipleStatusView, reading which state child is visible with
 * shown() and state(). Logged out, the tab shows a layout whose retry view starts LoginActivity
 * for a result. A cancelled result keeps the prompt, while result code 999 loads the list. The
 * first row opened leads to MessageDetailsActivity, which is built from the started intent. The
 * second test moves through the empty, failed and no-network states by making the cached token
 * stale and then stopping the server.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.module.message.view.activity.MessageDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageFragmentTest extends ServerTestBase {

    private static ViewGroup openMessages(MainActivity a) {
        // msv_message is the MultipleStatusView that wraps the list and its state views.
        return reopen(a, R.id.rb_main_message, 3).findViewById(R.id.msv_message);
    }

    @Test
    public void loginPromptThenListAndDetails() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup msv = openMessages(a);
        View login = shown(msv).findViewById(R.id.empty_retry_view);
        login.performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        loginPreset();
        // The user is already cached, yet a cancelled result leaves the prompt showing, so the
        // fragment acts on the result code rather than on the cache.
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(shown(msv).findViewById(R.id.empty_retry_view) != null);
        login.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 999, null);
        RecyclerView list = msv.findViewById(R.id.rlv_message);
        waitFor(() -> shown(msv) == list);
        assertEquals(2, list.getAdapter().getItemCount());
        // An explicit measure and layout create the RecyclerView's row children, so getChildAt(1),
        // the second message, exists to be clicked.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(1).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        MessageDetailsActivity d = Robolectric.buildActivity(MessageDetailsActivity.class, details).setup().get();
        assertEquals("小区将于本周六上午进行消防演练，请知悉", ((TextView) d.findViewById(R.id.tv_m_message_details)).getText().toString());
        assertEquals("2024-03-05 18:02", ((TextView) d.findViewById(R.id.tv_m_details_time)).getText().toString());
    }

    @Test
    public void emptyErrorAndNoNetworkViews() throws Exception {
        register("13600136000");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup msv = openMessages(a);
        waitFor(() -> "暂无数据".equals(state(msv)));
        // login() obtains a new token without caching it, so the token that register cached goes
        // stale and the reload fails with the expired-login toast.
        login("13600136000", "abc123");
        openMessages(a);
        waitFor(() -> "加载失败，点击重试".equals(state(msv)));
        assertEquals("登录状态失效", latestToast());
        // With the server stopped, the same reload cannot connect and shows the no-network state
        // instead of the error state.
        server.stop();
        openMessages(a);
        waitFor(() -> "网络异常，点击重试".equals(state(msv)));
    }
}
