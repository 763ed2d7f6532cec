/*
 * Ad event listener passed to the draw widget in DrawFeedFragment. Every callback, from request
 * and fill failure through show, click and playback start, pause, continue and complete, is an
 * empty override, so all ad events are received and ignored.
 */
package com.seltalia.gnews.ui.fragment

import com.bytedance.sdk.dp.IDPAdListener

class VideoAdListener : IDPAdListener() {
    override fun onDPAdRequest(map: Map<String, Any>?) {
    }

    override fun onDPAdRequestSuccess(map: Map<String, Any>?) {
    }

    override fun onDPAdRequestFail(i: Int, s: String?, map: Map<String, Any>?) {
    }

    override fun onDPAdShow(map: Map<String, Any>?) {
    }

    override fun onDPAdFillFail(map: Map<String, Any>?) {
    }

    override fun onDPAdClicked(map: Map<String, Any>?) {
    }

    override fun onDPAdPlayStart(map: Map<String, Any>?) {
    }

    override fun onDPAdPlayPause(map: Map<String, Any>?) {
    }

    override fun onDPAdPlayContinue(map: Map<String, Any>?) {
    }

    override fun onDPAdPlayComplete(map: Map<String, Any>?) {
    }
}
