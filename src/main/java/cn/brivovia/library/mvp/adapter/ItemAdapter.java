/*
 * Backs a ViewPager with a list. The page count is the list size. Each page's view is built by the
 * factory for its position, added to the container when the page is instantiated and removed when
 * it is destroyed. The view itself serves as the page's key object.
 */
package cn.brivovia.library.mvp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.brivovia.uikit.multitabview.ItemViewFactory;

import java.util.List;

/**
 * The pages of a ViewPager: one item each, its view made by the ItemViewFactory.
 */
public class ItemAdapter<T> extends PagerAdapter {
    private final List<T> items;
    private ItemViewFactory itemViewFactory;

    public ItemAdapter(List<T> items) {
        this.items = items;
    }

    public void setItemViewFactory(ItemViewFactory itemViewFactory) {
        this.itemViewFactory = itemViewFactory;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // setItemViewFactory must be called before the pager asks for pages, because the factory
        // is used here without a null check.
        View view = itemViewFactory.getItemView(container.getContext(), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
