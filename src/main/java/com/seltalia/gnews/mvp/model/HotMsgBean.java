/*
 * Holds one task record as a small tree of data objects: HotMsgBean wraps a single hotTask, which
 * carries text, counters and timing values plus an OtherParams object with further amounts and
 * second counts. The classes only hold fields behind getters and setters and compute nothing, so
 * whatever fills them decides every value and no range is enforced. Gson annotations on three
 * OtherParams fields tie them to snake_case JSON keys, so Gson maps those keys onto the camel-case
 * fields while the remaining fields match keys of the same name.
 */
package com.seltalia.gnews.mvp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every class in this tree implements Serializable, so an instance and the hotTask and OtherParams
 * it references can all go through Java object serialization together.
 */
public class HotMsgBean implements Serializable{
    public HotMsgBean.hotTask getHotTask() {
        return hotTask;
    }

    public void setHotTask(HotMsgBean.hotTask hotTask) {
        this.hotTask = hotTask;
    }

    /**
     * Public as well as wrapped by the accessor pair above, so code may read or replace it
     * directly; it stays null until something sets it, so callers need a null check before reading
     * task values.
     */
    public HotMsgBean.hotTask hotTask;

        /**
         * Static nested, so it can be built without a HotMsgBean. It shares its name with the
         * field above: in the accessors HotMsgBean.hotTask names this type, while a bare hotTask
         * in an expression names the field.
         */
        public static class hotTask implements Serializable {
            private String bottomText;
            private String carrierType;
            /**
             * Separate from OtherParams.coin; the two are stored independently and nothing here
             * keeps them equal.
             */
            private int coin;
            private int complete;
            private String hotEnum;
            /**
             * A long, unlike the int second counts in OtherParams, so it can hold values beyond
             * the int range without overflow.
             */
            private long loadingSeconds;
            private int max;
            /**
             * Null until set or filled from input, so a call chain such as
             * getOtherParams().getCash() throws NullPointerException unless the caller checks
             * first.
             */
            private OtherParams otherParams;
            private String taskCarrierType;
            private String title;

            public String getBottomText() {
                return bottomText;
            }

            public String getCarrierType() {
                return carrierType;
            }

            public int getCoin() {
                return coin;
            }

            public int getComplete() {
                return complete;
            }

            public String getHotEnum() {
                return hotEnum;
            }

            public long getLoadingSeconds() {
                return loadingSeconds;
            }

            public int getMax() {
                return max;
            }

            public OtherParams getOtherParams() {
                return otherParams;
            }

            public String getTaskCarrierType() {
                return taskCarrierType;
            }

            public String getTitle() {
                return title;
            }

            public void setBottomText(String bottomText) {
                this.bottomText = bottomText;
            }

            public void setCarrierType(String carrierType) {
                this.carrierType = carrierType;
            }

            public void setCoin(int coin) {
                this.coin = coin;
            }

            public void setComplete(int complete) {
                this.complete = complete;
            }

            public void setHotEnum(String hotEnum) {
                this.hotEnum = hotEnum;
            }

            public void setLoadingSeconds(long loadingSeconds) {
                this.loadingSeconds = loadingSeconds;
            }

            public void setMax(int max) {
                this.max = max;
            }

            public void setOtherParams(OtherParams otherParams) {
                this.otherParams = otherParams;
            }

            public void setTaskCarrierType(String taskCarrierType) {
                this.taskCarrierType = taskCarrierType;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * Static nested like its parent, so it can be created on its own. Every numeric field
             * reads 0 (cash reads 0.0) when nothing sets it.
             */
            public static class OtherParams implements Serializable {
                private double cash;
                private int coin;
                private int needSeconds;

            /**
             * Gson reads and writes this field under the key needSeconds_sh: an object with
             * "needSeconds_sh": 30 sets needSecondsSh to 30, while a key spelled needSecondsSh is
             * not matched and leaves it at 0.
             */
            @SerializedName("needSeconds_sh")
                private int needSecondsSh;

            /**
             * Same mapping rule: the JSON key needSeconds_syd fills this field, and only that
             * exact key does.
             */
            @SerializedName("needSeconds_syd")
                private int needSecondsSyd;

            /**
             * Same mapping rule for the key needSeconds_zs.
             */
            @SerializedName("needSeconds_zs")
                private int needSecondsZs;
                /**
                 * No annotation, so the JSON key is the field name secondsLimit itself.
                 */
                private int secondsLimit;

                public double getCash() {
                    return cash;
                }

                public int getCoin() {
                    return coin;
                }

                public int getNeedSeconds() {
                    return needSeconds;
                }

                public int getNeedSecondsSh() {
                    return needSecondsSh;
                }

                public int getNeedSecondsSyd() {
                    return needSecondsSyd;
                }

                public int getNeedSecondsZs() {
                    return needSecondsZs;
                }

                public int getSecondsLimit() {
                    return secondsLimit;
                }

                public void setCash(double cash) {
                    this.cash = cash;
                }

                public void setCoin(int coin) {
                    this.coin = coin;
                }

                public void setNeedSeconds(int needSeconds) {
                    this.needSeconds = needSeconds;
                }

                public void setNeedSecondsSh(int needSecondsSh) {
                    this.needSecondsSh = needSecondsSh;
                }

                public void setNeedSecondsSyd(int needSecondsSyd) {
                    this.needSecondsSyd = needSecondsSyd;
                }

                public void setNeedSecondsZs(int needSecondsZs) {
                    this.needSecondsZs = needSecondsZs;
                }

                public void setSecondsLimit(int secondsLimit) {
                    this.secondsLimit = secondsLimit;
                }
            }
        }

}
