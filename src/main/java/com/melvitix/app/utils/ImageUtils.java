/*
 * Static helper that forwards to the global Universal Image Loader instance, which must be
 * initialised before the first call.
 */
package com.melvitix.app.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片显示，使用MelviTixApplication中初始化的ImageLoader
 */
public final class ImageUtils {

    private ImageUtils() {

    }

    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
