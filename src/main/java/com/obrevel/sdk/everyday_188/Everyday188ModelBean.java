/*
 * Plain holder of the home answer. balance drives canWithdraw, and balanceChannelUnit and
 * lotteryData match the arguments of SudokuLotteryView.setData. The three CplBean lists hold the
 * rows of the tabs.
 */
package com.obrevel.sdk.everyday_188;

import java.util.List;

/** Home data of the daily cash page. */
public class Everyday188ModelBean {

    /** A balance of this much fills the progress track and can be withdrawn. */
    public static final float WITHDRAW_BALANCE = 10f;

    public float balance;
    public String tips;
    /** Limited-time red packet of the badge, or null. */
    public DialogBean limitedRedPackage;
    /** A popup to show on this load (initial, reward, rain or lucky packet), or null. */
    public DialogBean popup;
    /** The event is over. */
    public boolean over;
    public List<CplBean> cplList;
    public List<CplBean> answerTaskList;
    public List<CplBean> historyList;
    /** Centre text of the lottery grid, e.g. "10.00元". */
    public String balanceChannelUnit;
    public LotteryData lotteryData;
    /** Sub text of the lottery grid centre, e.g. "提现到微信". */
    public String channelUnit;
    public Config config;

    public boolean canWithdraw() {
        // The comparison is inclusive: a balance of exactly 10.00 can withdraw, while 9.99 cannot.
        return balance >= WITHDRAW_BALANCE;
    }

    public static class Config {
        /** Page of the activity rules. */
        public String url_rule;
    }

    /** The withdraw lottery: its task id and the prizes of the eight outer cells, clockwise. */
    public static class LotteryData {
        public String task_id;
        /**
         * SudokuLotteryView shows only the first eight prizes; with a shorter list the remaining
         * ring cells stay blank.
         */
        public List<Prize> prizes;
    }

    public static class Prize {
        public String id;
        public String title;
    }
}
