/*
 * Creates the view for a tab position on request: it looks up that position's TabParam in the
 * adapter, builds a BrowserTab for its url with the fragment's tab view factory, and registers the
 * tab with the fragment before returning it.
 */
package cn.brivovia.uikit.browser;

import android.content.Context;
import android.view.View;

import cn.brivovia.library.mvp.adapter.ItemAdapter;
import cn.brivovia.uikit.multitabview.ItemViewFactory;

class TabItemViewFactory
implements ItemViewFactory {
    final BrowserFragment fragment;
    final ItemAdapter<TabParam> adapter;

    TabItemViewFactory(BrowserFragment fragment, ItemAdapter<TabParam> adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public View getItemView(Context context, int position) {
        TabParam tabParam = this.adapter.getItem(position);
        BrowserTab browserTab = (BrowserTab)this.fragment.getTabViewFactory().create(context, position, tabParam.getUrl());
        this.fragment.addTabView(browserTab);
        return browserTab;
    }
}
