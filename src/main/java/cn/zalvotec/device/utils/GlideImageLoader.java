/*
 * Adapts the image picker's loader interface to the base ImageLoader singleton. Both display
 * methods delegate to loadInto and ignore the requested width and height, while clearMemoryCache
 * does nothing.
 */
package cn.zalvotec.device.utils;

import android.content.Context;
import android.widget.ImageView;

import cn.zalvotec.imagepicker.loader.ImageLoader;

/**
 * imagePicker 的图片加载器，
 * 加载图片使用的是自己的封装的image加载。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
        cn.zalvotec.base.utils.ImageLoader.get().loadInto(context, path, imageView);
    }

    @Override
    public void displayImagePreview(Context context, String path, ImageView imageView, int width, int height) {
        cn.zalvotec.base.utils.ImageLoader.get().loadInto(context, path, imageView);
    }

    @Override
    public void clearMemoryCache() {
    }

}
