package com.seltalia.gnews.ad.download

import com.seltalia.gnews.mvp.model.CpdModelBean

class DownloadCallback : CoralDownload.DownloadListener {
    override fun start(trackerBean: CpdModelBean.DataBean.MaterialsBean.TrackerBean?, packageName: String?) {
        // Every call to start throws, whatever the arguments.
        throw NullPointerException()
    }
}
