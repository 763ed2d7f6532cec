/*
 * Mutable serializable holder nested by WithdrawItemBean through its otherParams field.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

class OtherParams : Serializable {
    var secondsLimit: Int = 0
}
