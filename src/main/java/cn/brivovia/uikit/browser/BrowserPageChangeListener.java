package cn.brivovia.uikit.browser;

import android.support.v4.view.ViewPager;

class BrowserPageChangeListener
implements ViewPager.OnPageChangeListener {
    final BrowserFragment fragment;

    BrowserPageChangeListener(BrowserFragment browserFragment) {
        this.fragment = browserFragment;
    }

    @Override
    public void onPageScrolled(int n, float f, int n2) {
    }

    @Override
    public void onPageSelected(int n) {
        this.fragment.selectTabView(n);
    }

    @Override
    public void onPageScrollStateChanged(int n) {
    }
}
