/*
 * Plain holder of a channel's id, label and shown-state; id and name are fixed at construction,
 * and only the shown-state changes afterwards.
 */
package com.seltalia.gnews.adapter;

/**
 * One news channel: the feed id used in the channel URL, the label shown in the tab strip and the
 * popup grid, and whether it is not the channel on show.
 */
public class NewsChannel {

    private String id;
    private String name;
    /**
     * Starts true, so a new channel counts as not shown until setUnselected(false) is called on
     * it.
     */
    private boolean unselected = true;

    public NewsChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isUnselected() {
        return unselected;
    }

    public void setUnselected(boolean unselected) {
        this.unselected = unselected;
    }
}
