/*
 * Receives the device identifier string from MiitHelper and stores it in WenshuApplication.oaid.
 */
package com.seltalia.gnews.ui.activitys

import com.seltalia.gnews.WenshuApplication
import com.seltalia.oaid.MiitHelper

internal object IdsCallback : MiitHelper.IdsListener {
    override fun OnIdsAvalid(ids: String) {
        WenshuApplication.oaid = ids
    }
}
