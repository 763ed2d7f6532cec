package com.seltalia.tanzhi;

/**
 * The events of {@link AdCallback}, as the preloaded-ad managers take them.
 */
public interface AdCallback2 extends AdCallback {
}
