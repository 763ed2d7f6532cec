/*
 * Orders list setup ahead of data: setupView runs before super.onViewCreated, which calls
 * initData, so adapters and listeners are in place when data arrives.
 */
package com.seltalia.gnews.ui.fragment.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A fragment that builds its list in {@link #setupView()}, which runs once the view exists,
 * before initData.
 */
public abstract class BaseListFragment extends BaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupView();
        super.onViewCreated(view, savedInstanceState);
    }

    /** Binds the list views, adapter and listeners. */
    protected void setupView() {
    }
}
