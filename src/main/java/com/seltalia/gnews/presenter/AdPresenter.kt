/*
 * Each method builds a parameter map, hands a loanService call to RequestManager and reacts in a
 * BaseSubscriber. Callbacks that touch the view return early once it is detached. A successful
 * reward report chains into getUserTaskMsg, so the view is refreshed through showCoinMsg, while
 * reportHighActivity ignores its result. reportEvent picks the v4 or v6 cash-out call from its
 * type and maps the answer status to one of three view outcomes.
 */
package com.seltalia.gnews.presenter

import com.google.gson.JsonObject
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.CoinMsgBean
import com.seltalia.gnews.mvp.view.CoinView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter of the award screen: the reward reports of its carrier, the balance and granted
 * amount it shows, the high-reward (app trial) status and the withdrawal it confirms.
 */
class AdPresenter : BasePresenter<CoinView>() {

    /** Reports the reward of [params]' carrierType; the shown amounts are then read again. */
    fun reportAddCoinMsg(params: HashMap<String, Any>) {
        RequestManager.getInstance(app).call(loanService.reportAddCoinMsg(params),
            object : BaseSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(baseResponse: BaseResponse<JsonObject>) {
                    // Checked first because the answer may arrive after the screen closed, when
                    // view would throw.
                    if (isViewDetached) return
                    if (baseResponse.status == 200) {
                        // The amounts are read again only after a 200; a failed report leaves them
                        // as they were and shows the server message.
                        getUserTaskMsg()
                    } else {
                        view.showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.showToast(e.message)
                }

                override fun onFinish() {
                }
            })
    }

    /** The balance, the amount just granted and the high-reward offer (getCoinMsgWithGroMore). */
    fun getUserTaskMsg() {
        // An empty map: the request carries no parameters of its own.
        val params = HashMap<String, Any>()
        RequestManager.getInstance(app).call(loanService.getCoinMsgGroMore(params),
            object : BaseSubscriber<BaseResponse<CoinMsgBean>>() {
                override fun onNext(baseResponse: BaseResponse<CoinMsgBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    // Both checks are needed; a 200 without data shows nothing.
                    if (baseResponse.status == 200 && data != null) {
                        view.showCoinMsg(data)
                    }
                }

                // Failures are silent here, so the screen keeps its last amounts.
                override fun onFailure(e: Throwable) {
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Sets the status of the high reward for [carrierType]: "3" app installed, "1" trial done,
     * "0" no app (start over).
     */
    fun reportHighActivity(status: String, carrierType: String) {
        val params = HashMap<String, Any>()
        params["carrierType"] = carrierType
        params["status"] = status
        // Every callback is empty, so the result and any error are ignored and the screen is never
        // told.
        RequestManager.getInstance(app).call(loanService.setStatusByCarrierType(params),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                }

                override fun onFailure(e: Throwable) {
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Sends the withdrawal of option [unitId]: [type] 6 from the withdraw page (cash-out v6), 4
     * from the sign-in streak (cash-out v4). Status [STATUS_NEED_MOBILE] means the account must
     * bind a mobile first.
     */
    fun reportEvent(unitId: String?, type: Int) {
        val params = HashMap<String, Any>()
        // A null unitId is sent as an empty string rather than dropped from the map.
        params["unitId"] = unitId ?: ""
        // Only 4 selects v4; any other type goes to v6.
        val observable = if (type == 4) loanService.addCashoutReqV4(params) else loanService.addCashoutReqV6(params)
        // Loading is shown before the call and hidden in onNext, onFailure and onFinish. It cannot
        // stay up whichever callbacks run, and the view may get hideLoading twice.
        view.showLoading("")
        RequestManager.getInstance(app).call(observable,
            object : BaseSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(baseResponse: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    // E.g. 200 reports success with the message, 203 asks for a mobile through
                    // showCoinEmpty, and 500 reports failure with the message.
                    when (baseResponse.status) {
                        200 -> view.withdrawResult(true, baseResponse.message)
                        STATUS_NEED_MOBILE -> view.showCoinEmpty()
                        else -> view.withdrawResult(false, baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.withdrawResult(false, e.message)
                }

                override fun onFinish() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }

    companion object {
        /** Answer status of a withdrawal that needs a bound mobile number. */
        const val STATUS_NEED_MOBILE = 203
    }
}
