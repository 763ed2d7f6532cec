/*
 * Loads video and news data for a VideoView. loadVideoMsg and loadVideoDetail send the given
 * md5Url as tid to two different endpoints, yet both deliver a MainVideoMsgBean through
 * showMainVideoMsg. loadHomeRunningMsg fetches the scrolling message with no parameters. Each
 * callback returns when the view is detached, and status 200 is the only success. Any other status
 * is shown as a toast.
 */
package com.seltalia.gnews.presenter

import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.HomeRuningMsgBean
import com.seltalia.gnews.mvp.model.MainVideoMsgBean
import com.seltalia.gnews.mvp.view.VideoView
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class NewsWebPresenter : BasePresenter<VideoView>() {
    //视频信息
    fun loadVideoMsg(md5Url:String) {
        val params = HashMap<String,Any>()
        // The caller's md5Url is sent unchanged as the tid parameter.
        params["tid"] = md5Url

        RequestManager.getInstance(app).call(loanService.getHomeNewsBaseMsg(params), object : BaseSubscriber<BaseResponse<MainVideoMsgBean>>(){
            override fun onFailure(throwable: Throwable?) {
                if (isViewDetached) return
                view.hideLoading()  //隐藏加载
                // On failure, the video loads end with onLoadEnd, while the running-message load
                // ends with onRefreshDone instead.
                view.onLoadEnd() //结束加载
            }

            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse :BaseResponse<MainVideoMsgBean>) {
                if (isViewDetached) return
                // Loading is hidden here before the status branch, as well as in onFinish, so both
                // the success and the error-toast paths clear it.
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                if (status == 200) {
                    view.showMainVideoMsg(baseResponse.data)
                } else {
                    view.showToast(message)
                }
            }

        })

    }
    //滚动滚动消息 中间的
    fun loadHomeRunningMsg(){
        RequestManager.getInstance(app).call(loanService.getHomeRunningMsg(), object : BaseSubscriber<BaseResponse<HomeRuningMsgBean>>(){
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<HomeRuningMsgBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                if (status == 200) {
                    // The data is passed as-is and may be null even on status 200.
                    view.showHomeRunningMsg(baseResponse.data)
                } else {
                    view.showToast(message)
                }
            }

            override fun onFailure(e: Throwable?) {
                if (isViewDetached) return
                view.hideLoading()
                // onRefreshDone is used here, unlike the two video loads, which call onLoadEnd on
                // failure.
                view.onRefreshDone()
            }

        })

    }
    //详情页
    fun loadVideoDetail(md5Url:String){
        val params = HashMap<String,Any>()
        params["tid"] = md5Url

        // This uses a different endpoint from loadVideoMsg with the same tid, but the result goes
        // through the same showMainVideoMsg and the same failure handling.
        RequestManager.getInstance(app).call(loanService.getVideoPageRedMsg(params),object : BaseSubscriber<BaseResponse<MainVideoMsgBean>>(){
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onNext(baseResponse: BaseResponse<MainVideoMsgBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                if (status == 200) {
                    view.showMainVideoMsg(baseResponse.data)
                } else {
                    view.showToast(message)
                }
            }

            override fun onFailure(e: Throwable?) {
                if (isViewDetached) return
                view.hideLoading()
                view.onLoadEnd()
            }

        })


    }

}
