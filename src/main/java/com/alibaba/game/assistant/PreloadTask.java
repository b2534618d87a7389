/*
 * NGRunnable task that decodes the loading-animation SVG once through SvgDrawableCache. Later
 * requests for that drawable can then be served from the cache.
 */
package com.alibaba.game.assistant;

import cn.brivovia.library.svg.SvgDrawableCache;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;

/**
 * Warms what the home page shows first: the loading animation.
 */
class PreloadTask extends NGRunnable {
    final MainActivity activity;

    PreloadTask(MainActivity activity, NGRunnableEnum type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void run() {
        SvgDrawableCache.getDrawable(R.raw.ng_icon_loading_anim);
    }
}
