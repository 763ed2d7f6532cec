/*
 * Mutable serializable entry referenced by WithdrawBean.list and WithdrawV5Bean.msg; its
 * otherParams field nests an OtherParams object.
 */
package com.seltalia.gnews.mvp.model

import java.io.Serializable

class WithdrawItemBean : Serializable {
    var cash: Double = 0.0
    var coin: Int = 0
    var di: Int = 0
    var type: String? = null
    var carrierType: String? = null

    // 需要的任务金币
    var taskRewardCoin: Int = 0
    var topText: String? = null
    var needDo: String? = null
    var frequency: Int = 0
    var otherParams: OtherParams? = null
    /**
     * These three are nullable boxed types, so null means never set, unlike the zero-defaulted
     * counts.
     */
    var max: Int? = null
    var complete: Int? = null
    var status: Boolean? = null

    /** 唯一id  */
    var unitId: String? = null

    /** 是否已经选中当前项  */
    var isSelectedItem: Boolean = false
    var tipText: String? = null
    var bottomText: String? = null

    var failTips: String? = null
}
