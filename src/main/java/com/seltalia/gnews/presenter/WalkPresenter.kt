/*
 * Both calls go through RequestManager and report into WalkView, returning early once the view is
 * detached. refresh redraws only on a 200 with data and otherwise shows a toast. clickWalk wraps
 * its request in a loading indicator and passes the granted coin count to updateWalkCount.
 */
package com.seltalia.gnews.presenter

import com.google.gson.JsonObject
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.WalkBean
import com.seltalia.gnews.mvp.view.WalkView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter of the walk page: [refresh] loads its state (getWalkMsg), [clickWalk] claims its reward
 * (clickForWalk, whose answer carries the granted "coin").
 */
class WalkPresenter : BasePresenter<WalkView>() {

    fun refresh() {
        RequestManager.getInstance(app).call(loanService.getWalkMsg(),
            object : BaseSubscriber<BaseResponse<WalkBean>>() {
                override fun onNext(baseResponse: BaseResponse<WalkBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        view.showWalk(data)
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

    fun clickWalk() {
        // The loading indicator is hidden again in onNext, onFailure and onFinish, so every
        // outcome clears it.
        view.showLoading("")
        RequestManager.getInstance(app).call(loanService.clickForWalk(),
            object : BaseSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(baseResponse: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val data = baseResponse.data
                    // A 200 without data still counts as success, and the view is updated with 0
                    // coins.
                    if (baseResponse.status == 200) {
                        // "coin" is read as an Int only when the object exists and the field is
                        // present and not JSON null. For example, {"coin":30} gives 30, while {}
                        // or {"coin":null} gives 0.
                        val coin = if (data != null && data.has("coin") && !data.get("coin").isJsonNull) data.get("coin").asInt else 0
                        view.updateWalkCount(coin)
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
