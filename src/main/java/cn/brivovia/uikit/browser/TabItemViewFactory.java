package cn.brivovia.uikit.browser;

import android.content.Context;
import android.view.View;

import cn.brivovia.library.mvp.adapter.ItemAdapter;
import cn.brivovia.uikit.multitabview.ItemViewFactory;

class TabItemViewFactory
implements ItemViewFactory {
    final BrowserFragment fragment;
    final ItemAdapter adapter;

    TabItemViewFactory(BrowserFragment browserFragment, ItemAdapter itemAdapter) {
        this.fragment = browserFragment;
        this.adapter = itemAdapter;
    }

    @Override
    public View getItemView(Context context, int n) {
        TabParam tabParam = (TabParam)this.adapter.getItem(n);
        String string = tabParam.getUrl();
        BrowserTab browserTab = (BrowserTab)this.fragment.getTabViewFactory().create(context, n, string);
        this.fragment.addTabView(browserTab);
        return browserTab;
    }
}
