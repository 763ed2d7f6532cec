/*
 * Row data held in the home bean's lists. The have* checks treat null and empty text alike, and
 * isCplTask tells CPL rows from question rows by type.
 */
package com.obrevel.sdk.everyday_188;

/** One row of the task tab or the history tab. */
public class CplBean {

    public static final String TYPE_CPL = "cpl";

    public String id;
    /** {@link #TYPE_CPL} (play-game task) or "question". */
    public String type;
    public String icon;
    public String title;
    public String subtitle;
    public String tag;
    /** Reward text of a finished (history) row; empty on rows that still offer the task. */
    public String reward;

    public boolean haveTag() {
        return tag != null && tag.length() > 0;
    }

    public boolean haveReward() {
        return reward != null && reward.length() > 0;
    }

    /**
     * Compares from the constant's side, so a null type gives false.
     */
    public boolean isCplTask() {
        return TYPE_CPL.equals(type);
    }
}
