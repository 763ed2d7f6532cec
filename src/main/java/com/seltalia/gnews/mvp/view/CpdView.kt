/*
 * Receives a SydCpdListBean.DataBean, a CpdBean, or an empty signal, on top of BaseView.
 */
package com.seltalia.gnews.mvp.view

import com.seltalia.gnews.mvp.model.CpdBean
import com.seltalia.gnews.mvp.model.SydCpdListBean

interface CpdView : BaseView {
    fun showCpdModel(model: SydCpdListBean.DataBean)
    fun showCpd(cpd: CpdBean)
    fun onCpdEmpty()
}
