/*
 * Feed event listener passed to the draw widget in DrawFeedFragment. Every callback, covering
 * request success and failure, video play, pause, continue, completion and over, page change,
 * refresh finish and page state, is an empty override, so feed events cause no action here.
 */
package com.seltalia.gnews.ui.fragment

import com.bytedance.sdk.dp.DPPageState
import com.bytedance.sdk.dp.IDPDrawListener

class VideoDrawListener : IDPDrawListener() {
    override fun onDPRequestSuccess(list: List<Map<String, Any>>?) {

    }

    override fun onDPRequestFail(i: Int, s: String?, map: Map<String, Any>?) {

    }

    override fun onDPVideoCompletion(map: Map<String, Any>?) {

    }

    override fun onDPVideoPlay(map: Map<String, Any>?) {

    }

    override fun onDPVideoPause(map: Map<String, Any>?) {

    }

    override fun onDPVideoContinue(map: Map<String, Any>?) {

    }

    override fun onDPVideoOver(map: Map<String, Any>?) {
    }

    override fun onDPPageChange(position: Int) {
    }

    override fun onDPRefreshFinish() {
    }

    override fun onDPPageStateChanged(state: DPPageState?) {

    }

}
