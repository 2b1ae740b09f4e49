/*
 * Keeps one process-wide stack of opened activities, created lazily; each push first drops entries
 * that are finishing or destroyed, so the stack only grows with live activities.
 */
package com.zenvenor.oddjobs.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 记录打开的 Activity
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * synchronized so two threads calling this for the first time cannot create two instances.
     */
    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 压入新打开的 Activity，同时移除已关闭的
     */
    public void pushActivity(Activity activity) {
        // Removal goes through the iterator because removing from the stack inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
        // There is no duplicate check; pushing the same activity twice stores it twice.
        activityStack.push(activity);
    }
}
