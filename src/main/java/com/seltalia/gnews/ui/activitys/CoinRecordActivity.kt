/*
 * Fills in RecordListActivity's title, request and row mapping for the coin history.
 */
package com.seltalia.gnews.ui.activitys

import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.GoldRecordBean
import rx.Observable

/** 金币记录 (api/getCoinRecords): what each amount was for, when, and the amount in 金币. */
class CoinRecordActivity : RecordListActivity<GoldRecordBean>() {

    override fun pageTitle(): String = "金币记录"

    override fun request(): Observable<BaseResponse<GoldRecordBean>> = apiService.getCoinRecords()

    /**
     * A null list gives no rows. Only positive amounts get a "+", so 5 shows as "+5金币" and -3 as
     * "-3金币".
     */
    override fun rows(data: GoldRecordBean?): List<Row> = data?.list.orEmpty().map {
        Row(it.title ?: "", it.time ?: "", (if (it.num > 0) "+" else "") + it.num + "金币")
    }
}
