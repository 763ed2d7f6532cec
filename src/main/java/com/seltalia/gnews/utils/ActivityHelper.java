/*
 * A process-wide singleton holding one flag. start sets it and logs every time; stop clears it and
 * logs only when it was set, so an unmatched stop stays silent.
 */
package com.seltalia.gnews.utils;

/**
 * Marks an award screen as running: AwardActivity calls start() when it opens (except for the
 * withdrawal carriers) and stop() when it is destroyed; the state is only logged.
 */
public class ActivityHelper {

    private static final ActivityHelper INSTANCE = new ActivityHelper();

    private boolean running;

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
        running = true;
        LogUtil.d("ActivityHelper", "award screen started");
    }

    /** Safe to call when start() never ran. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        LogUtil.d("ActivityHelper", "award screen stopped");
    }
}
