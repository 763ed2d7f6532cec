// Stand-in for the closed ByteDance DP content SDK (com.bytedance.sdk.dp): the widget factory.
// A "draw" widget is an empty page: there is no content service here.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class DPSdk {

    private static final IDPWidgetFactory FACTORY = params -> new IDPWidget() {
        private DrawFragment fragment;

        @Override
        public Fragment getFragment() {
            if (fragment == null) {
                fragment = new DrawFragment();
            }
            return fragment;
        }

        @Override
        public void destroy() {
            fragment = null;
        }
    };

    public static IDPWidgetFactory factory() {
        return FACTORY;
    }

    public static class DrawFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }
}
