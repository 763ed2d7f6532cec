/*
 * View contract for coin details, a withdrawal outcome with message, and an empty state.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.CoinMsgBean

interface CoinView : BaseView {
    fun showCoinMsg(coinMsg: CoinMsgBean)
    fun withdrawResult(result: Boolean, msg: String?)
    fun showCoinEmpty()
}
