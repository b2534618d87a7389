/*
 * Keeps the browser fragment's tab strip in step with a ViewPager by passing each newly selected
 * page index to it as the tab index; scroll events are ignored.
 */
package cn.brivovia.uikit.browser;

import android.support.v4.view.ViewPager;

class BrowserPageChangeListener
implements ViewPager.OnPageChangeListener {
    final BrowserFragment fragment;

    BrowserPageChangeListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.fragment.selectTabView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
