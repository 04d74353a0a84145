package cn.zalvotec.imagepicker.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载器，由使用图片选择器的一方提供
 */
public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Context context, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
