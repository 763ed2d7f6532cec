package com.seltalia.gnews.ui.widgets

/**
 * File-private log tag taken from the view's simple class name.
 */
private val TAG = LightDashboradView::class.java.simpleName
