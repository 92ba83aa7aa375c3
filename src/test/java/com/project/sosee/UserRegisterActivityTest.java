/*
 * Tests registration in UserRegisterActivity against the server. It covers local phone checks, a
 * code request followed by a one-second countdown tick, and the countdown's end after more looper
 * time. It also covers registration caching the new user, refusals for a missing session cookie or
 * a wrong code, and the network error when the server is down. The helpers type into the form
 * through LoginActivityTest.type and click the activity's buttons.
 */
package com.project.sosee;

import static android.os.Looper.getMainLooper;
import static com.project.sosee.LoginActivityTest.expectToast;
import static com.project.sosee.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.me.view.activity.UserRegisterActivity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class UserRegisterActivityTest extends ServerTestBase {
    private static final String PHONE = "13900139000";
    private UserRegisterActivity a;

    @Before
    public void open() {
        // JUnit runs ServerTestBase's @Before first, so the activity is built with sosee.server
        // already set.
        a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
    }

    private void getCode(String phone) {
        type(a, R.id.et_register_phone, phone);
        a.findViewById(R.id.tv_register_getCode).performClick();
    }

    private void register(String phone, String code, String pass) {
        type(a, R.id.et_register_phone, phone);
        type(a, R.id.et_register_code, code);
        type(a, R.id.et_register_password, pass);
        type(a, R.id.et_register_edit_confirm, pass);
        a.findViewById(R.id.btn_register_register).performClick();
    }

    private String countdown(int seconds) {
        // Formats the countdown hint resource with the number of seconds left, as the button shows
        // it.
        return a.getString(R.string.get_code_time_hint, seconds);
    }

    @Test
    public void phoneChecksThenCodeWithCountdownThenRegisterCachesNewUser() {
        expectToast(() -> getCode(""), "请输入手机号");
        expectToast(() -> getCode("1390013900"), "请输入正确的手机号");
        // No code has been issued for PHONE yet, so neither rejected attempt produced one.
        assertNull(server.lastCode(PHONE));
        expectToast(() -> getCode(PHONE), "发送成功");
        TextView button = a.findViewById(R.id.tv_register_getCode);
        assertEquals(countdown(60), button.getText().toString());
        assertFalse(button.isEnabled());
        // idleFor moves the main looper's clock on one second, running one tick: 60 becomes 59.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(countdown(59), button.getText().toString());
        // 61 more seconds make 62 in total, past the 60-second countdown, so the button text
        // resets and the button is enabled again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
        // The code is read after the countdown ended and is still accepted, so the countdown does
        // not expire it.
        expectToast(() -> register(PHONE, server.lastCode(PHONE), "abc123"), "注册成功");
        assertTrue(a.isFinishing());
        UserCacheEntity user = UserCacheUtils.getUserEntity();
        // The nickname comes from the server's registration answer, which register() stores
        // through UserCacheUtils.
        assertEquals("用户9000", user.getUser_nicename());
        assertTrue(UserCacheUtils.isLogin());
    }

    @Test
    public void noCookieAndWrongCodeAreRefused() {
        // No code was requested yet, so the register call carries no session cookie and is refused
        // with the session toast.
        expectToast(() -> register(PHONE, "123456", "abc123"), "会话无效，请先获取验证码");
        expectToast(() -> getCode(PHONE), "发送成功");
        // Picks a value sure to differ from the real code: 000000, or 111111 when the real code
        // happens to be 000000.
        String wrong = server.lastCode(PHONE).equals("000000") ? "111111" : "000000";
        expectToast(() -> register(PHONE, wrong, "abc123"), "验证码错误");
        assertFalse(a.isFinishing());
        assertNull(UserCacheUtils.getUserEntity());
    }

    @Test
    public void serverDownGivesNetworkError() {
        // With the server stopped before anything is sent, both the code request and registration
        // fail to connect and show the same network toast.
        server.stop();
        expectToast(() -> getCode(PHONE), "网络请求失败，请稍后再试");
        expectToast(() -> register(PHONE, "123456", "abc123"), "网络请求失败，请稍后再试");
    }
}
