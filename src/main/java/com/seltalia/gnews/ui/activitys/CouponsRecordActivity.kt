/*
 * Gives RecordListActivity the coupon history's title, request and row mapping.
 */
package com.seltalia.gnews.ui.activitys

import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.GoldRecordBean
import rx.Observable

/** 提现券记录 (api/getDiRecords): what each amount was for, when, and the amount in 张. */
class CouponsRecordActivity : RecordListActivity<GoldRecordBean>() {

    override fun pageTitle(): String = "提现券记录"

    override fun request(): Observable<BaseResponse<GoldRecordBean>> = apiService.getDiRecords()

    /**
     * A null title or time becomes empty text. An amount of 2 is shown as "+2张", -1 as "-1张" and 0
     * as "0张".
     */
    override fun rows(data: GoldRecordBean?): List<Row> = data?.list.orEmpty().map {
        Row(it.title ?: "", it.time ?: "", (if (it.num > 0) "+" else "") + it.num + "张")
    }
}
