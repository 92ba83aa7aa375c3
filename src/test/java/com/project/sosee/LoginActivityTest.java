/*
 * Tests the login screen against the test server. The login button is enabled only while both
 * fields have text. A press checks consent, phone format and password rules in that order, then
 * asks the server, and each failure has its own toast. A success caches the user and finishes with
 * result 999, and the me tab answers that by showing the user's ID. The last test checks the
 * consent text: a black leading part and two links that open H5Activity with a title and an
 * address.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.me.view.activity.H5Activity;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestBase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clears the toasts, runs the action and waits for the toast it should give. */
    static void expectToast(Runnable action, String text) {
        // Resetting matters because the expected text could already be the latest toast from an
        // earlier step.
        ShadowToast.reset();
        action.run();
        waitFor(() -> text.equals(latestToast()));
    }

    /**
     * Sets consent and both fields, then presses login, so each case submits a complete form.
     */
    static void submit(LoginActivity a, boolean consent, String phone, String pass) {
        ((CheckBox) a.findViewById(R.id.chb_login_privacy)).setChecked(consent);
        type(a, R.id.et_login_phone, phone);
        type(a, R.id.et_login_pwd, pass);
        a.findViewById(R.id.btn_login).performClick();
    }

    static Intent openFromMe(MainActivity main, int viewId) {
        // Switching to the me tab first makes the chosen view reachable; the method returns what
        // its click started.
        main.findViewById(R.id.rb_main_me).performClick();
        main.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void buttonNeedsBothFieldsThenChecksRunInOrderAndWrongPasswordStays() {
        LoginActivity a = start();
        View btn = a.findViewById(R.id.btn_login);
        // The button needs both fields non-empty; one character in each is enough.
        assertFalse(btn.isEnabled());
        type(a, R.id.et_login_phone, "1");
        assertFalse(btn.isEnabled());
        type(a, R.id.et_login_pwd, "1");
        assertTrue(btn.isEnabled());
        type(a, R.id.et_login_phone, "");
        assertFalse(btn.isEnabled());
        // Consent is checked first: with it unticked, even an invalid phone gives only the consent
        // toast, which is centred.
        expectToast(() -> submit(a, false, "123", "1"), "请勾选隐私条款和服务协议后操作");
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // This 11-digit number fails the format rule, and the phone check runs before the password
        // check.
        expectToast(() -> submit(a, true, "12800138000", "1"), "请输入正确的手机号");
        // A password of only digits is refused even at six characters.
        expectToast(() -> submit(a, true, PRESET_PHONE, "123456"), "请输入至少六位非全数字密码");
        // This input passes the local checks, so the rejection comes from the server; the screen
        // stays open and nothing is cached.
        expectToast(() -> submit(a, true, PRESET_PHONE, "wrong12"), "账号或密码错误");
        assertFalse(a.isFinishing());
        assertNull(UserCacheUtils.getUserEntity());
    }

    @Test
    public void loginFromMeTabCachesUserReturns999AndMeShowsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = openFromMe(main, R.id.tv_me_login);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        submit(a, true, PRESET_PHONE, PRESET_PASS);
        // Finishing waits on the server reply, and 999 is the success result code.
        waitFor(a::isFinishing);
        assertEquals(999, shadowOf(a).getResultCode());
        UserCacheEntity user = UserCacheUtils.getUserEntity();
        assertEquals("用户8000", user.getUser_nicename());
        assertTrue(UserCacheUtils.isLogin());
        // Handing the result back to the main activity makes the me tab hide its login entry and
        // show the ID label.
        shadowOf(main).receiveResult(intent, 999, null);
        waitFor(() -> main.findViewById(R.id.tv_me_login).getVisibility() == View.GONE);
        assertEquals("ID：" + user.getId(), ((TextView) main.findViewById(R.id.tv_user_id)).getText().toString());
    }

    @Test
    public void policyLinksOpenH5AndAgreeTextIsBlack() {
        LoginActivity a = start();
        TextView hint = a.findViewById(R.id.tv_login_privacy_hint);
        Spanned text = (Spanned) hint.getText();
        // The first seven characters carry a black ForegroundColorSpan.
        assertEquals(0xFF000000, text.getSpans(0, 7, ForegroundColorSpan.class)[0].getForegroundColor());
        String[][] links = {{"隐私政策", "https://video.app.example/portal/page/index?id=49"},
                {"服务协议", "https://h.work.example/portal/page/index?id=50"}};
        for (String[] link : links) {
            // Each link is located by its bracketed title; exactly one ClickableSpan must cover
            // the opening bracket, and clicking it starts H5Activity with the WebTitle and url
            // extras.
            int at = text.toString().indexOf("《" + link[0] + "》");
            ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(hint);
            Intent h5 = shadowOf(a).getNextStartedActivity();
            assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
            assertEquals(link[0], h5.getStringExtra("WebTitle"));
            assertEquals(link[1], h5.getStringExtra("url"));
        }
    }
}
