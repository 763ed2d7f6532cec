package com.seltalia.tanzhi;

/**
 * The events of {@link AdCallback} for a preloaded ad (AdManager, HalfAdManager, the interstitial
 * and splash managers).
 */
public interface AdCallback3 extends AdCallback2 {
}
