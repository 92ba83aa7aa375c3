/*
 * Keeps the open activities that BaseActivity registers so they can all be finished at once.
 */
package com.project.mylibrary.utils;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 保存打开中的 Activity（由 BaseActivity 登记），用于一次全部关闭。
 */
public class ActionUtils {

    private static final ActionUtils instance = new ActionUtils();

    /**
     * A copy-on-write list, so OutSign iterates a snapshot that removals by BaseActivity.onDestroy
     * cannot disturb.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static ActionUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有 Activity
     */
    public void OutSign() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Cleared right away, without waiting for each finished activity's onDestroy to remove
        // itself.
        activities.clear();
    }
}
