/*
 * Holds one key, read through its getter; TurnBean extends this class, so the turntable state also
 * carries the key of the next spin.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Result of a turntable spin; turntableKey identifies the spin when its reward is claimed.
 */
public class ClickTurnBean implements Serializable {

    private String turntableKey;

    public String getTurntableKey() {
        return turntableKey;
    }
}
