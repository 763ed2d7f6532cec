/*
 * Wraps the records in a list field; each record is a ListBean with getters only.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Withdrawal records from api/getCashOutRecords, newest first: the amount in yuan (cash), its
 * state as shown (statusText, e.g. 审核中 / 已到账) and when it was asked for (time, as shown).
 */
public class DrawcashRecordBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        /**
         * A double, so an amount like 0.3 yuan keeps its fraction; it reads 0.0 when the answer
         * omits it.
         */
        private double cash;
        private String statusText;
        private String time;

        public double getCash() {
            return cash;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getTime() {
            return time;
        }
    }
}
