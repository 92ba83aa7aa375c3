package com.project.sosee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        Glide.tearDown();
        server.stop();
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

    /** Logs the preset account in through the app's own service and caches it, as the login screen does. */
    public static UserCacheEntity loginPreset() {
        Map<String, Object> form = new HashMap<>();
        form.put("user_login", PRESET_PHONE);
        form.put("user_pass", PRESET_PASS);
        UserCacheEntity user = NetApi.getConstantService().UserLogin(form).blockingFirst().getData().getInfo().get(0);
        UserCacheUtils.saveUserEntity(user);
        return user;
    }

    public static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
