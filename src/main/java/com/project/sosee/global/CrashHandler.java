/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On any non-null uncaught throwable it schedules a relaunch of the app's launch activity
 * about 500 ms later, calls OutSign on ActionUtils, then kills the process. The singleton is
 * created lazily, and init must be called with a context before a crash arrives because
 * restartApplication reads that context.
 */
package com.project.sosee.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.project.mylibrary.utils.ActionUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler        mInstance;

    private Thread.UncaughtExceptionHandler    mDefaultHandler;

    private Context                    mContext;

    private static final String TAG = "CrashHandlerTag";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (mInstance == null) {
            synchronized (CrashHandler.class) {
                if (mInstance == null)
                    mInstance = new CrashHandler();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // The prior handler is saved before it is replaced, so it can still receive the exception
        // in the forwarding branch.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so only then, and only when a
        // previous handler exists, is the exception forwarded instead of restarting.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
            return;
        }
        restartApplication();
    }

    private void restartApplication() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // FLAG_ONE_SHOT lets the pending intent fire only once; the alarm holds it so the relaunch
        // happens after this process is gone.
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm call is chosen by API level: from M it also fires while the device is in Doze
        // idle, and from KitKat plain set may be deferred, so setExact is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, restartIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, restartIntent);
        } else {
            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, restartIntent);
        }

        ActionUtils.getInstance().OutSign();

        //结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(2);
    }

    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;

        return true;
    }
}
