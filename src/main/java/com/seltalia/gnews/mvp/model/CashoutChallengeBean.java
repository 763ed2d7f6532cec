/*
 * Only the nested box type is declared here. Its fields are boxed Integers, so a box whose answer
 * omits status or needCount yields null rather than 0, and unboxing it would fail.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Invite / cash-out challenge. Each ListDTO is one reward box.
 */
public class CashoutChallengeBean implements Serializable {

    /**
     * status: 0 not reached, 1 reached, 2 claimed; needCount: invites the box needs.
     */
    public static class ListDTO implements Serializable {

        private Integer status;
        private Integer needCount;

        public Integer getStatus() {
            return status;
        }

        public Integer getNeedCount() {
            return needCount;
        }
    }
}
