/*
 * Lazily creates BaseSvg instances keyed by raw resource id and caches them in one static
 * SparseArray that all callers share.
 */
package cn.brivovia.library.svg;

import android.util.SparseArray;

import cn.brivovia.library.svg.impl.LoadingAnimSvg;

import com.alibaba.game.assistant.R;

/**
 * Drawable Util
 */

public class SvgDrawableCache {
    private static final SparseArray<BaseSvg> drawables = new SparseArray<>();

    /**
     * 创建一个 Drawable
     */
    public static BaseSvg createDrawable(int res) {
        // Only the loading-animation resource is mapped; any other id yields null.
        BaseSvg drawable = null;
        switch (res) {
            case R.raw.ng_icon_loading_anim:
                drawable = new LoadingAnimSvg();
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * 获取一个Drawable
     */
    public static BaseSvg getDrawable(int res) {
        if (drawables.indexOfKey(res) >= 0) {
            return drawables.get(res);
        } else {
            // A null from createDrawable is cached as well, so later calls for that id find the
            // key and return null without trying again.
            drawables.put(res, createDrawable(res));
            return drawables.get(res);
        }
    }

    public static SparseArray<BaseSvg> getDrawables() {
        return drawables;
    }
}
