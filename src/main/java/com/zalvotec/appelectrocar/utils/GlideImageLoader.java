/*
 * Adapts the image picker's ImageLoader interface so that thumbnails and previews both load
 * through the shared cn.zalvotec.base ImageLoader singleton.
 */
package com.zalvotec.appelectrocar.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.zalvotec.imagepicker.loader.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
        // Width and height are not passed on, so thumbnails and previews load with the same call.
        cn.zalvotec.base.utils.ImageLoader.get().loadInto(context,path,imageView);
    }

    @Override
    public void displayImagePreview(Context context, String path, ImageView imageView, int width, int height) {
        cn.zalvotec.base.utils.ImageLoader.get().loadInto(context,path,imageView);
    }

    @Override
    public void clearMemoryCache() {

    }
}
