/*
 * Stand-in for MaterialViewPager's helper (not served): the header animation it would drive is
 * not rebuilt; scroll callbacks, when given, go to the scroll view.
 */
package com.github.florent37.materialviewpager;

import android.app.Activity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public final class MaterialViewPagerHelper {

    private MaterialViewPagerHelper() {
    }

    public static void registerScrollView(Activity activity, ObservableScrollView scrollView, ObservableScrollViewCallbacks callbacks) {
        if (callbacks != null) {
            scrollView.setScrollViewCallbacks(callbacks);
        }
    }
}
