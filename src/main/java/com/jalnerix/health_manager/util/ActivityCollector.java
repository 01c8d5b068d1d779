/*
 * Process-wide registry of live activities, held in one eagerly created instance.
 */
package com.jalnerix.health_manager.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存活的 Activity，BaseActivity 在 onCreate 加入、onDestroy 移除。
 */
public class ActivityCollector {

    private static final ActivityCollector sInstance = new ActivityCollector();

    /**
     * Holds strong references, so every add must be matched by a remove or the activity stays
     * reachable; the list is unsynchronised, so all calls must come from one thread.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityCollector() {
    }

    public static ActivityCollector getsInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity in the list at most once, so a single remove
        // always clears it.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }
}
