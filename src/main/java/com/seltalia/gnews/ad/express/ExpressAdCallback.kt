/*
 * Callback contract for express ads: load success, load failure, and a render success that returns
 * a Boolean.
 */
package com.seltalia.gnews.ad.express

import android.widget.FrameLayout

interface ExpressAdCallback {
    fun loadSuccess(adContainer: FrameLayout?)
    fun renderSuccess(adContainer: FrameLayout?): Boolean
    fun loadFail()
}
