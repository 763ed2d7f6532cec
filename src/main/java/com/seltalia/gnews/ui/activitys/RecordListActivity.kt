/*
 * A template for screens that fetch one list of records and show it as rows of three texts. A
 * subclass supplies the title, the Observable request and the mapping of the answer's data to Row
 * objects. initData sends the request through RequestManager once. Every outcome ends in showRows,
 * which rebuilds the adapter and toggles the empty label.
 */
package com.seltalia.gnews.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.seltalia.gnews.R
import com.seltalia.gnews.manager.RequestManager
import com.seltalia.gnews.mvp.model.BaseResponse
import com.seltalia.gnews.network.ApiService
import com.seltalia.gnews.ui.activitys.base.BaseActivity
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import rx.Observable

/**
 * Base of the record pages (coins, coupons, withdrawals): the title bar and a list of rows
 * (title, time, amount) loaded once when the page opens; "暂无记录" while there is none.
 */
abstract class RecordListActivity<T> : BaseActivity() {

    /**
     * Built on first access, so a subclass can use it inside request() without any setup of its
     * own.
     */
    protected val apiService: ApiService by lazy { ApiService.ApiServiceHolder.buildService() }

    /** The page title. */
    protected abstract fun pageTitle(): String

    /** The records request. */
    protected abstract fun request(): Observable<BaseResponse<T>>

    /** The answer as rows of title, time and amount text. */
    protected abstract fun rows(data: T?): List<Row>

    protected class Row(val title: String, val time: String, val amount: String)

    override fun getLayoutId(): Int = R.layout.activity_record

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = pageTitle()
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
    }

    override fun initData() {
        showLoading("")
        // request() is called here, once per initData, so each opening of the page sends one
        // request.
        RequestManager.getInstance(this).call(request(), object : BaseSubscriber<BaseResponse<T>>() {
            override fun onNext(baseResponse: BaseResponse<T>) {
                // Once the activity is finishing, the answer is dropped, so no dialog, list or
                // toast touches a closing screen.
                if (isFinishing) return
                hideLoading()
                // Only status 200 counts as success. Any other status clears the list and shows
                // the server's message. data may be null, and rows() must accept that.
                if (baseResponse.status == 200) {
                    showRows(rows(baseResponse.data))
                } else {
                    showRows(emptyList())
                    showToast(baseResponse.message)
                }
            }

            override fun onFailure(e: Throwable) {
                if (isFinishing) return
                hideLoading()
                showRows(emptyList())
                showToast(e.message)
            }

            // Hides the dialog again. hideLoading does nothing when no dialog is showing, so a
            // second call changes nothing.
            override fun onFinish() {
                hideLoading()
            }
        })
    }

    private fun showRows(rows: List<Row>) {
        // The keys must match the from array below, position for position: "title" fills
        // tv_record_title, "time" fills tv_record_time and "amount" fills tv_record_amount.
        val data = rows.map { mapOf("title" to it.title, "time" to it.time, "amount" to it.amount) }
        findViewById<ListView>(R.id.lv_record).adapter = SimpleAdapter(this, data, R.layout.item_record,
            arrayOf("title", "time", "amount"),
            intArrayOf(R.id.tv_record_title, R.id.tv_record_time, R.id.tv_record_amount))
        // For example, an empty list leaves the ListView empty and shows tv_record_empty.
        findViewById<TextView>(R.id.tv_record_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}
