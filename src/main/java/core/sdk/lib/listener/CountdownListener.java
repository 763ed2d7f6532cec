/*
 * Declares no state or defaults; an implementer must handle both callbacks.
 */
package core.sdk.lib.listener;

/** Callback of a second countdown: each remaining second, then the end. */
public interface CountdownListener {

    void onTick(int countdown);

    void onFinish();
}
