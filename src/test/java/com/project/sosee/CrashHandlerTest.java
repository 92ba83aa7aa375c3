/*
 * Verifies the app's default uncaught-exception handler. When it receives an exception, it
 * schedules a relaunch of the app through a wake-up alarm about 500 ms later, finishes the open
 * activity, kills the process and exits the VM with status 2. A temporary security manager turns
 * that exit into an exception, so the assertions can run after the handler returns.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.project.sosee.module.me.view.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashSchedulesRestartFinishesActivitiesAndEndsProcess() {
        Application app = RuntimeEnvironment.getApplication();
        Activity open = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The previous manager is restored in finally so that later code keeps its normal exit
        // behaviour.
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into an exception so the test JVM survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                // Only exitVM permissions are refused; checkPermission throws nothing for any
                // other permission, so the handler's other work runs.
                if (perm.getName().startsWith("exitVM")) throw new SecurityException(perm.getName());
            }
        });
        long before = System.currentTimeMillis();
        try {
            // The handler is called directly on this thread rather than by throwing, so the test
            // controls when it runs.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            fail("System.exit not called");
        } catch (SecurityException e) {
            // The permission name is exitVM followed by the exit status, so this message proves
            // System.exit(2) was called.
            assertEquals("exitVM.2", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The handler reads the clock between before and after, so adding its 500 ms delay must
        // land inside this window.
        assertTrue(alarm.triggerAtTime >= before + 500 && alarm.triggerAtTime <= after + 500);
        ShadowPendingIntent pending = shadowOf(alarm.operation);
        assertTrue(pending.isActivity());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the alarm must launch the app's own launcher intent.
        assertTrue(launch.filterEquals(pending.getSavedIntent()));
        assertTrue(open.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
