/*
 * Exposes the simple class name of InMoneyExpress as a log tag.
 */
package com.seltalia.gnews.ad.express

object InMoneyExpressTag {
    private val TAG = InMoneyExpress::class.java.simpleName
    fun getTag(): String {
        return TAG
    }
}
