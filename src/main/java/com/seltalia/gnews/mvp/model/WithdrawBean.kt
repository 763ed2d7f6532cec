/*
 * Mutable serializable holder; list nests WithdrawItemBean entries, and list and ruleText stay
 * null until assigned.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

/**
 * 描述: 账户信息bean
 */
class WithdrawBean : Serializable {
    var coinRate: Int = 0
    var cash: Double = 0.0
    var coin: Int = 0
    var di: Int = 0
    var addCoin: Int = 0
    var surplus: Int = 0
    var list: List<WithdrawItemBean>? = null
    var ruleText: String? = null
}
