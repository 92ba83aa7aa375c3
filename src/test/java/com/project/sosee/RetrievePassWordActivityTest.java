/*
 * Exercises password recovery: RetrievePassWordActivity is opened from the Me tab and asks the
 * server for a code. It then shows a 60-second countdown on the disabled button, rejects
 * mismatched passwords and finishes once the reset succeeds. The new password is proven through
 * LoginActivityTest's helpers, where the old preset password is refused. The second test covers
 * the phone checks and a code request for a number that nothing registered.
 */
package com.project.sosee;

import static com.project.sosee.LoginActivityTest.expectToast;
import static com.project.sosee.LoginActivityTest.submit;
import static com.project.sosee.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.module.me.view.activity.RetrievePassWordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RetrievePassWordActivityTest extends ServerTestBase {
    private RetrievePassWordActivity a;

    /**
     * getCode and reset both use field a, so each test assigns it before calling either one.
     */
    private void getCode(String phone) {
        type(a, R.id.et_retrieve_phone, phone);
        a.findViewById(R.id.tv_retrieve_getCode).performClick();
    }

    private void reset(String code, String pass, String confirm) {
        // reset always targets the preset phone, the number whose code the first test reads from
        // server.lastCode.
        type(a, R.id.et_retrieve_phone, PRESET_PHONE);
        type(a, R.id.et_retrieve_code, code);
        type(a, R.id.et_retrieve_password, pass);
        type(a, R.id.et_retrieve_edit_confirm, confirm);
        a.findViewById(R.id.btn_retrieve_register).performClick();
    }

    @Test
    public void resetFromMeTabClosesAndOnlyTheNewPasswordLogsIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = LoginActivityTest.openFromMe(main, R.id.tv_alter_password);
        assertEquals(RetrievePassWordActivity.class.getName(), intent.getComponent().getClassName());
        a = Robolectric.buildActivity(RetrievePassWordActivity.class, intent).setup().get();
        expectToast(() -> getCode(PRESET_PHONE), "发送成功");
        TextView button = a.findViewById(R.id.tv_retrieve_getCode);
        // Right after sending, the text is the countdown hint at 60 and the button is disabled; no
        // looper time has passed yet.
        assertEquals(a.getString(R.string.get_code_time_hint, 60), button.getText().toString());
        assertFalse(button.isEnabled());
        // The code is read from the server's record, not from anything the UI shows.
        String code = server.lastCode(PRESET_PHONE);
        expectToast(() -> reset(code, "newpass1", "newpass2"), "两次密码不一致");
        // The mismatch is caught before the screen closes, so the same activity can be submitted
        // again.
        assertFalse(a.isFinishing());
        expectToast(() -> reset(code, "newpass1", "newpass1"), "密码找回成功");
        assertTrue(a.isFinishing());
        LoginActivity login = LoginActivityTest.start();
        // Once the reset has gone through, the old preset password must fail and only newpass1
        // lets LoginActivity finish.
        expectToast(() -> submit(login, true, PRESET_PHONE, PRESET_PASS), "账号或密码错误");
        submit(login, true, PRESET_PHONE, "newpass1");
        waitFor(login::isFinishing);
    }

    @Test
    public void unregisteredOrBadPhoneGetsNoCode() {
        a = Robolectric.buildActivity(RetrievePassWordActivity.class).setup().get();
        expectToast(() -> getCode(""), "请输入手机号");
        // This number fails the local format check, while 13900139000 is well formed but was not
        // registered in this test, so its request fails at the server.
        expectToast(() -> getCode("23900139000"), "请输入正确的手机号");
        expectToast(() -> getCode("13900139000"), "获取验证码失败");
        // Every refusal leaves the button enabled, showing that no countdown started.
        assertTrue(a.findViewById(R.id.tv_retrieve_getCode).isEnabled());
    }
}
