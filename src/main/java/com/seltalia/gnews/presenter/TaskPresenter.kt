/*
 * Requests the use-app task model with no parameters and hands the result to TaskCpdView. If the
 * server refuses, its message is toasted; if the request fails, the error is toasted. Once the
 * view is detached, every answer is ignored.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.TaskCpdBean
import com.seltalia.gnews.mvp.view.TaskCpdView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter of the "use app" task list (TaskCpdHistoryFragment). The view hears
 * [TaskCpdView.onTaskCpdDone] after every load, whatever its outcome, so it can redraw.
 */
class TaskPresenter : BasePresenter<TaskCpdView>() {

    fun loadTaskCpd() {
        RequestManager.getInstance(app).call(loanService.getCpdUseAppModelMsg(),
            object : BaseSubscriber<BaseResponse<TaskCpdBean>>() {
                override fun onNext(baseResponse: BaseResponse<TaskCpdBean>) {
                    if (isViewDetached) return
                    val data = baseResponse.data
                    // A status 200 with null data counts as a refusal, so the view only gets a
                    // toast.
                    if (baseResponse.status == 200 && data != null) {
                        view.showTaskCpd(data)
                    } else {
                        view.showToast(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.showToast(e.message)
                    // The failure path signals the view directly, so it stops waiting even when
                    // the load ended in an error.
                    view.onTaskCpdDone()
                }

                override fun onFinish() {
                    if (isViewDetached) return
                    view.onTaskCpdDone()
                }
            })
    }
}
