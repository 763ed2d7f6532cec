package com.seltalia.tanzhi;

/**
 * Events of one ad, as the screens that asked for it see them. Every event is optional: a caller
 * overrides only the ones it acts on.
 */
public interface AdCallback {

    /** The ad is on screen (or about to be). */
    default void onShow() {
    }

    /** No ad could be loaded or shown. */
    default void onFail() {
    }

    /** The ad was closed. */
    default void onClose() {
    }

    /** The viewer earned the ad's reward. */
    default void onReward() {
    }
}
