/*
 * Loads images from a URL or a file path on a two-thread pool, then shows them on the main thread.
 * The view's tag records the latest requested path. A result arriving for an older request is
 * dropped, so a reused ImageView never shows a stale picture. One shared instance holds the pool
 * and the main-thread Handler.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：网络地址或本地路径，后台解码后在主线程显示
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();
    /**
     * At most two decodes run at once. Further loads queue up.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader get() {
        return INSTANCE;
    }

    public void loadInto(Context context, String path, ImageView imageView) {
        load(context, path, imageView, false);
    }

    public void loadIntoCircle(Context context, String path, ImageView imageView) {
        load(context, path, imageView, true);
    }

    private void load(final Context context, final String path, final ImageView imageView, final boolean circle) {
        // The tag is set before loading starts. A later load into the same view replaces it, and
        // the earlier result then fails the check on the main thread.
        imageView.setTag(path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed decode or a replaced tag nothing is set, so the view keeps
                        // whatever it showed before.
                        if (bitmap == null || !path.equals(imageView.getTag())) {
                            return;
                        }
                        if (circle) {
                            // The circular variant wraps the bitmap in a drawable clipped to a
                            // circle, using the caller's resources.
                            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            d.setCircular(true);
                            imageView.setImageDrawable(d);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a pool thread. Paths starting with "http" are fetched from the network, and anything
     * else is read as a local file.
     */
    private static Bitmap decode(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            if (!path.startsWith("http")) {
                return BitmapFactory.decodeFile(path);
            }
            InputStream in = new URL(path).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
            return null;
        }
    }
}
