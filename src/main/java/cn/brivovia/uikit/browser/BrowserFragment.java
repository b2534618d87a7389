/*
 * Builds a tabbed web page. afterCreated reads the tab URLs, query and options from the arguments
 * and feeds them to a ViewPager adapter, whose tab views register back through addTabView. Each
 * tab's web view reports title changes to titleListener, which re-reads the title of the tab on
 * screen, so a background tab does not take over the title bar. When the shown tab has no title,
 * the options title is used. onDestroyView destroys every registered web view.
 */
package cn.brivovia.uikit.browser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import cn.brivovia.library.mvp.adapter.ItemAdapter;
import cn.brivovia.library.navigator.ActivityRef;
import cn.brivovia.uikit.framework.AGBaseFragment;

import com.alibaba.game.assistant.MainActivity;
import com.alibaba.game.assistant.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A browser page: its tabs (argument "tabParam") in a ViewPager, each an AGWebView, with the
 * title the shown tab set (or the "title" of the "options" JSON). "params" is added to each tab's
 * URL as its query.
 */
@ActivityRef(MainActivity.class)
public class BrowserFragment extends AGBaseFragment {
    /**
     * Tabs that have created their views, keyed by pager position; a position has no entry until
     * its tab has been added.
     */
    private final SparseArray<BrowserTab> tabViews = new SparseArray<BrowserTab>();
    private final TabViewFactory tabViewFactory = new TabViewFactory();
    private TextView titleView;
    private ViewPager viewPager;
    private String optionsTitle;

    /**
     * Creates the view of a tab.
     */
    public static class TabViewFactory {
        public View create(Context context, int position, String url) {
            return new BrowserTab(context, position, url);
        }
    }

    /**
     * The reported value is ignored; the title of the current tab is read again, so only the shown
     * tab decides the bar.
     */
    private final ValueCallback<String> titleListener = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String title) {
            selectTabView(viewPager.getCurrentItem());
        }
    };

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.browser_fragment;
    }

    @Override
    protected void afterCreated(Bundle savedInstanceState) {
        Bundle args = getBundleArguments();
        ArrayList<TabParam> tabParams = args.getParcelableArrayList("tabParam");
        if (tabParams == null) {
            tabParams = new ArrayList<TabParam>();
        }
        String params = args.getString("params");
        if (!TextUtils.isEmpty(params)) {
            ArrayList<TabParam> withParams = new ArrayList<TabParam>();
            for (TabParam tabParam : tabParams) {
                String url = tabParam.getUrl();
                withParams.add(new TabParam(url + (url.contains("?") ? "&" : "?") + params));
            }
            tabParams = withParams;
        }
        String options = args.getString("options");
        if (!TextUtils.isEmpty(options)) {
            try {
                // A missing title gives null; malformed JSON is logged and also leaves no fallback
                // title.
                optionsTitle = new JSONObject(options).optString("title", null);
            } catch (JSONException e) {
                GameAssistantBridge.LOG.warn(e);
            }
        }
        titleView = (TextView) findViewById(R.id.browser_title);
        viewPager = (ViewPager) findViewById(R.id.browser_pager);
        ItemAdapter<TabParam> adapter = new ItemAdapter<TabParam>(tabParams);
        adapter.setItemViewFactory(new TabItemViewFactory(this, adapter));
        // Every tab stays loaded while the page is open.
        viewPager.setOffscreenPageLimit(Math.max(1, tabParams.size()));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new BrowserPageChangeListener(this));
        selectTabView(0);
    }

    public TabViewFactory getTabViewFactory() {
        return tabViewFactory;
    }

    public void addTabView(BrowserTab browserTab) {
        tabViews.put(browserTab.getPosition(), browserTab);
        browserTab.getWebView().setTitleListener(titleListener);
        // A tab whose view is created after the page was already shown sets the title itself,
        // since no page change announces it.
        if (browserTab.getPosition() == viewPager.getCurrentItem()) {
            selectTabView(browserTab.getPosition());
        }
    }

    /**
     * Shows the title of the tab at this position.
     */
    public void selectTabView(int position) {
        BrowserTab browserTab = tabViews.get(position);
        String title = browserTab != null ? browserTab.getWebView().getNavTitle() : null;
        if (TextUtils.isEmpty(title)) {
            title = optionsTitle;
        }
        titleView.setText(title);
        // Hides the bar when neither the tab nor the options give a title.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Web views are destroyed before the view tree goes. The map is cleared so a recreated
        // view starts without old tabs.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.valueAt(i).getWebView().destroy();
        }
        tabViews.clear();
        super.onDestroyView();
    }
}
