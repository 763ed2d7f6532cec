/*
 * Holds one red packet whose type string decides how it is treated. Each is* check compares from
 * the constant's side, so a null type answers false to all of them.
 */
package com.obrevel.sdk.everyday_188;

/**
 * A red packet: a popup the home data asks for, the limited packet of the badge, or the reward of
 * a claim. {@link #type} tells which; "2", "3" and "4" are also the claim types of
 * receiveRedPackage.
 */
public class DialogBean {

    /**
     * Type codes are strings compared with equals, so a value such as "01" matches none of them.
     */
    public static final String TYPE_INITIAL = "1";
    public static final String TYPE_RAIN = "3";
    public static final String TYPE_LUCKY = "4";
    public static final String TYPE_REWARD = "5";

    public String id;
    public String type;
    public String title;
    /** Amount won, as text (e.g. "0.88"). */
    public String reward;
    /** Balance after the reward. */
    public float balance;
    /** Seconds left before a limited packet can be opened; 0 = open now. */
    public int countdown;

    public boolean isInitialRedPackage() {
        return TYPE_INITIAL.equals(type);
    }

    public boolean isRewardType() {
        return TYPE_REWARD.equals(type);
    }

    public boolean isRain() {
        return TYPE_RAIN.equals(type);
    }

    public boolean isSpellLuck() {
        return TYPE_LUCKY.equals(type);
    }
}
