package com.project.sosee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.mylibrary.net.BaseApi;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.view.activity.MainActivity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import standin.StandInServer;

/** Starts the stand-in server for each test and points the app at it with the setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    public static final String PRESET_PHONE = "13800138000";
    public static final String PRESET_PASS = "sosee123";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("sosee.server", server.url());
    }

    @After
    public void stopServer() {
        // Glide's loads still in flight end on OkHttp's threads after Glide is torn down: they end
        // without the app's CrashHandler, which would end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Glide.tearDown();
        server.stop();
        Dispatcher calls = BaseApi.getInstance().getClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        System.clearProperty("sosee.server");
    }

    /** Idles the main looper until the condition holds (answers from the server arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    public static Map<String, Object> form(String... kv) {
        Map<String, Object> form = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
        return form;
    }

    /** Logs in through the app's service without caching: the server gives a new token, so a cached one goes stale. */
    public static UserCacheEntity login(String phone, String pass) {
        return NetApi.getConstantService().UserLogin(form("user_login", phone, "user_pass", pass)).blockingFirst().getData().getInfo().get(0);
    }

    /** Logs the preset account in through the app's own service and caches it, as the login screen does. */
    public static UserCacheEntity loginPreset() {
        UserCacheEntity user = login(PRESET_PHONE, PRESET_PASS);
        UserCacheUtils.saveUserEntity(user);
        return user;
    }

    /** Registers a phone (password abc123) through the app's services (GetCode cookie, SMS code, UserReg) and caches the user. */
    public void register(String phone) throws Exception {
        String cookie = NetApi.getConstantService().UserGetCode(form("mobile", phone)).execute().headers().get("Set-Cookie");
        UserCacheUtils.saveUserEntity(NetApi.getConstantService().UserReg(cookie, form("user_login", phone, "user_pass", "abc123",
                "user_pass2", "abc123", "code", server.lastCode(phone))).blockingFirst().getData().getInfo().get(0));
    }

    /** Switches to 搜 and back to the tab (which reloads it) and returns the view of fragment [index]. */
    public static View reopen(MainActivity a, int tab, int index) {
        a.findViewById(R.id.rb_main_so).performClick();
        a.findViewById(tab).performClick();
        waitFor(() -> true);
        return a.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** The state view a MultipleStatusView shows. */
    public static View shown(ViewGroup msv) {
        for (int i = 0; i < msv.getChildCount(); i++) {
            if (msv.getChildAt(i).getVisibility() == View.VISIBLE) return msv.getChildAt(i);
        }
        return null;
    }

    /** First text of the state view a MultipleStatusView shows. */
    public static String state(ViewGroup msv) {
        View v = shown(msv);
        while (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    public static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
