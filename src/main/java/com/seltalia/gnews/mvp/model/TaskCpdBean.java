/*
 * Holds a list of ListBean rows and a needSeconds value; each row carries name, icon, aid, pkg,
 * date and day strings and a coin amount. All members are plain fields with getters and setters
 * and no logic, so strings read null and ints read 0 until set.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

public class TaskCpdBean implements Serializable {
    /**
     * Null until set; check before iterating.
     */
    private List<ListBean> list;

    private int needSeconds;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public int getNeedSeconds() {
        return needSeconds;
    }

    public void setNeedSeconds(int needSeconds) {
        this.needSeconds = needSeconds;
    }

    /**
     * Static nested, so a row can be built as new TaskCpdBean.ListBean() without an enclosing
     * instance, and serializing a row does not pull in a TaskCpdBean.
     */
    public static class ListBean implements Serializable {

        private String name;
        private String icon;
        private String aid;
        private String pkg;
        /**
         * date and day are kept as strings with no parsing or validation; any ordering on them is
         * string order unless the caller converts them.
         */
        private String date;
        private String day;
        private int coin;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }
}
