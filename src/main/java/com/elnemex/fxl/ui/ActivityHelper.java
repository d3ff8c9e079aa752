/*
 * Keeps one process-wide list of live activities, in the order they were added. Activities add and
 * remove themselves, and any code can then finish the newest screen or every screen of one class.
 */
package com.elnemex.fxl.ui;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The stack of live ActivityBase screens, newest last.
 */
public class ActivityHelper {
    private static final ActivityHelper helper = new ActivityHelper();
    /**
     * Holds strong references until removeActivity, so each added activity has to be removed again
     * or it stays reachable.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static ActivityHelper getActivityHelper() {
        return helper;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes the newest screen.
     */
    public void finishActivity() {
        if (!activities.isEmpty()) {
            // finish only asks the activity to close; it stays in the list until removeActivity is
            // called for it.
            activities.get(activities.size() - 1).finish();
        }
    }

    /**
     * Finishes every live screen of that class.
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so the list may change during the loop, for example through
        // removeActivity.
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares exact classes, so subclasses of cls keep running.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
