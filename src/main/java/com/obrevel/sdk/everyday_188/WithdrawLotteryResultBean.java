/*
 * Holds the lottery answer; id is matched against the Prize ids when startLottery looks for the
 * cell to stop on.
 */
package com.obrevel.sdk.everyday_188;

/** Result of a withdraw lottery: the prize cell it stops on and the reward text. */
public class WithdrawLotteryResultBean {
    public String id;
    public String reward;
}
