/*
 * A screen attaches its view, the presenter issues calls through loanService, and the screen
 * detaches when it leaves. After that, view throws IllegalStateException, so every async callback
 * must test isViewDetached first.
 */
package com.seltalia.gnews.presenter

import android.content.Context
import com.seltalia.gnews.WenshuApplication
import com.seltalia.gnews.mvp.view.BaseView
import com.seltalia.gnews.network.ApiService

/**
 * Base of the screen presenters: holds the attached view and the backend service. Callbacks that
 * arrive after [detachView] check [isViewDetached] before touching [view].
 */
open class BasePresenter<V : BaseView> {

    private var attachedView: V? = null

    /** The attached view; only valid between [attachView] and [detachView]. */
    val view: V
        get() = attachedView ?: throw IllegalStateException("view is not attached")

    /**
     * True both before the first attachView and after detachView.
     */
    val isViewDetached: Boolean
        get() = attachedView == null

    /** The application context, handed to RequestManager. */
    val app: Context?
        get() = WenshuApplication.getContext()

    /** The backend service (ApiService.ApiServiceHolder.buildService()). */
    val loanService: ApiService by lazy { ApiService.ApiServiceHolder.buildService() }

    open fun attachView(view: V) {
        // A second attach replaces the earlier view without detaching it.
        attachedView = view
    }

    open fun detachView() {
        attachedView = null
    }
}
