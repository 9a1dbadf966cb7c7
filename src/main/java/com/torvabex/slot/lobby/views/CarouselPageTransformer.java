package com.torvabex.slot.lobby.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carousel look for the store pager: pages beside the current one are smaller and faded.
 */
public class CarouselPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the current page and -1 or 1 for its neighbours.
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
