/*
 * Gives fragments a two-step start: initData once the view exists, then loadContent once, the
 * first time the fragment is both resumed and not hidden. onResume and onHiddenChanged both funnel
 * into loadContentOnFirstShow, and contentLoaded makes loadContent fire only once per instance.
 * Loading and toasts reuse the host BaseActivity's dialog instead of owning one.
 */
package com.seltalia.gnews.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seltalia.gnews.WenshuApplication;
import com.seltalia.gnews.mvp.view.BaseView;
import com.seltalia.gnews.ui.activitys.base.BaseActivity;
import com.seltalia.gnews.utils.ToastUtils;

/**
 * Base of the app's fragments: inflates {@link #getLayoutId()}, calls {@link #initData()} once the
 * view exists and {@link #loadContent()} the first time the fragment is shown. Loading and toasts
 * go through the host activity.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    protected Context mContext;

    /**
     * Kept on the instance, so a view rebuilt later does not run loadContent again.
     */
    private boolean contentLoaded = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so openActivity can still start a screen when getActivity returns null.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for every new view, unlike loadContent.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContentOnFirstShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched with hide/show, as TaskCpdActivity does, gets no onResume when shown
        // again. This path covers a fragment that was resumed while hidden and is shown later.
        if (!hidden) {
            loadContentOnFirstShow();
        }
    }

    private void loadContentOnFirstShow() {
        // All four conditions must hold. For example, a fragment added hidden is resumed with
        // isHidden true, so it waits for onHiddenChanged(false).
        if (!contentLoaded && getView() != null && !isHidden() && getUserVisibleHint()) {
            contentLoaded = true;
            loadContent();
        }
    }

    // ---- hooks ----

    protected abstract int getLayoutId();

    /** Runs once the view exists (views and synthetics may be used). */
    protected void initData() {
    }

    /** Runs once, the first time the fragment is resumed while shown. */
    protected void loadContent() {
    }

    /** The manager for fragments placed in this fragment's own layout. */
    protected FragmentManager obtainFragmentManager() {
        // Returns null when the fragment is not added, so callers must check the result.
        return isAdded() ? getChildFragmentManager() : null;
    }

    // ---- start helper ----

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /** Starts cls with the bundle (if any) as its extras. */
    public void openActivity(Class<?> cls, Bundle bundle) {
        // Falls back to the context from onAttach. If the fragment was never attached, both are
        // null and nothing starts.
        Context context = getActivity() != null ? getActivity() : mContext;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- BaseView ----

    @Override
    public WenshuApplication getBaseApplication() {
        return (WenshuApplication) WenshuApplication.getContext();
    }

    @Override
    public void showLoading(String message) {
        Activity activity = getActivity();
        // A host that is not a BaseActivity gets no dialog, and the call does nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(message);
        }
    }

    @Override
    public void hideLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }
}
