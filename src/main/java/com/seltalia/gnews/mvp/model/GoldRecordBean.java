/*
 * Shared by the coin and coupon record lists: one list-of-ListBean shape parses both answers, with
 * getters only.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Coin and coupon records from api/getCoinRecords and api/getDiRecords, newest first: what the
 * amount was for (title), the amount (num, negative when spent) and when (time, as shown).
 */
public class GoldRecordBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private String title;
        /**
         * Signed, e.g. 50 for a reward and -50 for a spend; it reads 0 when omitted.
         */
        private int num;
        private String time;

        public String getTitle() {
            return title;
        }

        public int getNum() {
            return num;
        }

        public String getTime() {
            return time;
        }
    }
}
