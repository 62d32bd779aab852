/*
 * Fades each ViewPager page by its distance from the centre, hiding any page one full width or
 * more away.
 */
package com.tornevel.lenglian.common.view.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 描述：页面切换时淡入淡出
 */
public class FadeInOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            // Example: position -0.25 gives alpha 0.75, and position 0 gives full opacity.
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
