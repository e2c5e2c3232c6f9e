/*
 * Applies size and transparency to each gallery item based on its offset.
 */
package com.ralvano.customer.utils;

import android.view.View;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

/**
 * 滚轮选择器：离中心越远的项越小越淡
 */
public class ScaleTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        float distance = Math.abs(fraction);
        // fraction is the item's offset from the center. At 0, scale and alpha are 1; at ±1, scale
        // is 0.7 and alpha is 0.5.
        float scale = 1 - 0.3f * distance;
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setAlpha(1 - 0.5f * distance);
    }
}
