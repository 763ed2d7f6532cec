/*
 * Shared screen contract: access to the application, a loading indicator with a message, and toast
 * messages.
 */
package com.seltalia.gnews.mvp.view;

import com.seltalia.gnews.WenshuApplication;

public interface BaseView {

    WenshuApplication getBaseApplication();

    void showLoading(String message);

    void hideLoading();

    void showToast(String message);

}
