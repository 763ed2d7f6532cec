/*
 * Keeps one process-wide stack of live activities behind a singleton. addActivity appends to the
 * end, removeActivity takes an activity out wherever it sits, and getCurrentActivity reads the
 * end. The stack is static and shared, and getActivityStack returns the stack itself, so every
 * caller sees and can change the same list.
 */
package app.core.base.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of live activities, oldest first. WenshuApplication's lifecycle callbacks add each
 * activity when it is created and remove it when it is destroyed, so the top of the stack is the
 * activity opened last.
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void addActivity(Activity activity) {
        // Skips null and any activity already held, so a repeated add never leaves two entries.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /** The activity opened last that is still alive, or null when none is. */
    public Activity getCurrentActivity() {
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }
}
