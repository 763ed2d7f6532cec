/*
 * Serializable wrapper holding a single WithdrawItemBean in msg, null until set.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

class WithdrawV5Bean : Serializable {
    var msg: WithdrawItemBean? = null
}
