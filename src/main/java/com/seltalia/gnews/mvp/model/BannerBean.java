/*
 * Holds the list of grid items from the answer. The outer bean and each item expose only getters,
 * so nothing in the code sets them and every value comes from deserialization.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Promotion grid of the "my" page (api/myHotActivity).
 */
public class BannerBean implements Serializable {

    /**
     * Stays null unless deserialization fills it, so callers check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One grid item. toUrl is either an in-app key ("water", "eat", "walk", "card") or anything
     * else, in which case url opens in a web page titled title.
     */
    public static class ListBean implements Serializable {

        private String toUrl;
        private String url;
        private String title;
        private String icon;

        public String getToUrl() {
            return toUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
}
