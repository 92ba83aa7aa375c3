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

import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.module.message.view.activity.MessageDetailsActivity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class MessageFragmentTest extends ServerTestBase {

    /** Registers a phone through the app's services (GetCode cookie, SMS code, UserReg) and caches the user. */
    static UserCacheEntity register(StandInServer server, String phone) throws Exception {
        Map<String, Object> f = new HashMap<>();
        f.put("mobile", phone);
        String cookie = NetApi.getConstantService().UserGetCode(f).execute().headers().get("Set-Cookie");
        f.put("user_login", phone);
        f.put("user_pass", "abc123");
        f.put("user_pass2", "abc123");
        f.put("code", server.lastCode(phone));
        UserCacheEntity user = NetApi.getConstantService().UserReg(cookie, f).blockingFirst().getData().getInfo().get(0);
        UserCacheUtils.saveUserEntity(user);
        return user;
    }

    /** Logs in again without caching: the server gives a new token, so the cached one goes stale. */
    static void loginElsewhere(String phone, String pass) {
        Map<String, Object> f = new HashMap<>();
        f.put("user_login", phone);
        f.put("user_pass", pass);
        assertEquals(200, NetApi.getConstantService().UserLogin(f).blockingFirst().getRet());
    }

    /** Switches away and back to the message tab (which reloads) and returns its status view. */
    private static ViewGroup openMessages(MainActivity a) {
        a.findViewById(R.id.rb_main_so).performClick();
        a.findViewById(R.id.rb_main_message).performClick();
        waitFor(() -> true);
        return a.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.msv_message);
    }

    private static View shown(ViewGroup msv) {
        for (int i = 0; i < msv.getChildCount(); i++) {
            if (msv.getChildAt(i).getVisibility() == View.VISIBLE) return msv.getChildAt(i);
        }
        return null;
    }

    private static void waitForState(ViewGroup msv, String text) {
        waitFor(() -> shown(msv) instanceof TextView && text.equals(((TextView) shown(msv)).getText().toString()));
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
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(shown(msv).findViewById(R.id.empty_retry_view) != null);
        login.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 999, null);
        RecyclerView list = msv.findViewById(R.id.rlv_message);
        waitFor(() -> shown(msv) == list);
        assertEquals(2, list.getAdapter().getItemCount());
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
        register(server, "13600136000");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup msv = openMessages(a);
        waitForState(msv, "暂无数据");
        loginElsewhere("13600136000", "abc123");
        openMessages(a);
        waitForState(msv, "加载失败，点击重试");
        assertEquals("登录状态失效", latestToast());
        server.stop();
        openMessages(a);
        waitForState(msv, "网络异常，点击重试");
    }
}
