package com.talranix.loadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps (video thumbnails) with an ILoadImage in the background, caches them in memory
 * by url and shows them in the ImageView that still asks for that url when they are ready.
 */
public class ImageLoader {

    public interface ILoadImage {
        Bitmap loadImage(String url);

        Bitmap loadImage(String url, int width, int height);
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /** Shared by all loaders; sized in KB, an eighth of the heap. */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight() / 1024 + 1;
                }
            };

    private final int width;
    private final int height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The url each view should show now; rows are recycled. */
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ILoadImage loader;

    /** width and height size the bitmaps. */
    public ImageLoader(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setLoadImage(ILoadImage loader) {
        this.loader = loader;
    }

    public void DisplayImage(final String url, final ImageView iv) {
        final String key = url + "@" + width + "x" + height;
        views.put(iv, key);
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            iv.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = loader.loadImage(url, width, height);
                if (bm == null) {
                    return;
                }
                CACHE.put(key, bm);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(views.get(iv))) {
                            iv.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }
}
