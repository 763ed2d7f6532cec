/*
 * Loads meal data for a MealPageView with one request through RequestManager. A loading indicator
 * is shown first and hidden in every callback as long as isViewDetached is false.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.MealBean
import com.seltalia.gnews.mvp.view.MealPageView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class SubsidyPresenter : BasePresenter<MealPageView>() {
    /**
     * A 200 status passes t.data to showMeal. Any other status shows the server message as a
     * toast, and a failure shows the exception's message as a toast.
     */
    fun loadMeal() {
        view.showLoading("")
        RequestManager.getInstance(app).call(loanService.mealMsg,
            object : BaseSubscriber<BaseResponse<MealBean>>() {
                override fun onFinish() {
                    if(isViewDetached)return
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if(isViewDetached)return
                    view.hideLoading()
                    view.showToast(e.message)
                }

                // t.data is passed on as received, with no null check of its own.
                override fun onNext(t: BaseResponse<MealBean>) {
                    if(isViewDetached)return
                    view.hideLoading()
                    val status = t.status
                    val msg = t.message
                    if (status != 200) {
                        view.showToast(msg)
                    } else {
                        view.showMeal(t.data)
                    }
                }
            })
    }
}
