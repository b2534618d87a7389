package cn.brivovia.library.svg.core;

import android.content.Context;

import cn.brivovia.library.svg.BaseSvg;

/**
 * Sizes the svgs for this screen's density.
 */
public class SvgInitializer {

    public static void init(Context context) {
        BaseSvg.setDensity(context.getResources().getDisplayMetrics().density);
    }
}
