/*
 * Gives RecordListActivity the withdrawal history's title, request and row mapping.
 */
package com.seltalia.gnews.ui.activitys

import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.mvp.model.DrawcashRecordBean
import rx.Observable

/** 提现记录 (api/getCashOutRecords): each withdrawal's state, when it was asked for and the yuan. */
class DrawcashRecordActivity : RecordListActivity<DrawcashRecordBean>() {

    override fun pageTitle(): String = "提现记录"

    override fun request(): Observable<BaseResponse<DrawcashRecordBean>> = apiService.getCashOutRecords()

    override fun rows(data: DrawcashRecordBean?): List<Row> = data?.list.orEmpty().map {
        // When status text is present, it is appended in full-width parentheses, so a null status
        // shows a plain "提现". The amount is cash's own toString followed by "元".
        Row("提现" + (it.statusText?.let { s -> "（$s）" } ?: ""), it.time ?: "", it.cash.toString() + "元")
    }
}
