package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Promotion grid of the "my" page (api/myHotActivity).
 */
public class BannerBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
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

        public void setToUrl(String toUrl) {
            this.toUrl = toUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
