package cn.brivovia.uikit.multitabview;

import android.content.Context;
import android.view.View;

/**
 * Creates the view of one tab.
 */
public interface ItemViewFactory {

    View getItemView(Context context, int position);
}
