/*
 * Mirrors the walk page for drinking water: both calls report into WaterPageView through
 * RequestManager and stop once the view is detached. refresh shows the state on a 200 with data
 * and shows a toast otherwise. drink shows a loading indicator, claims the reward and passes the
 * granted coins to updateWaterCount.
 */
package com.seltalia.gnews.presenter

import com.google.gson.JsonObject
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.WaterBean
import com.seltalia.gnews.mvp.view.WaterPageView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter of the drink-water page: [refresh] loads its state (getWaterMsg), [drink] claims its reward
 * (clickForWater, whose answer carries the granted "coin").
 */
class WaterPresenter : BasePresenter<WaterPageView>() {

    fun refresh() {
        RequestManager.getInstance(app).call(loanService.getWaterMsg(),
            object : BaseSubscriber<BaseResponse<WaterBean>>() {
                override fun onNext(baseResponse: BaseResponse<WaterBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        view.showWater(data)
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

    fun drink() {
        // The indicator is shown before the request and hidden again in onNext, onFailure and
        // onFinish, so any outcome clears it.
        view.showLoading("")
        RequestManager.getInstance(app).call(loanService.clickForWater(),
            object : BaseSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(baseResponse: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val data = baseResponse.data
                    // Success depends on the status alone, so missing data still updates the view,
                    // with 0 coins.
                    if (baseResponse.status == 200) {
                        // The coin value falls back to 0 when the data is null, the key is absent
                        // or its value is JSON null. For example, {"coin":50} yields 50.
                        val coin = if (data != null && data.has("coin") && !data.get("coin").isJsonNull) data.get("coin").asInt else 0
                        view.updateWaterCount(coin)
                    } else {
                        view.showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showToast(e.message)
                }

                override fun onFinish() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            })
    }
}
