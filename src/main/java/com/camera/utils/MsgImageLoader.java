/*
 * loadImage tags the view with the path and sets a cached thumbnail at once; otherwise it builds
 * one on a single background thread through getThumbnail and posts it back to the main thread. The
 * tag check decides whether a view still wants the result. getThumbnail checks the LRU cache
 * first, then builds the thumbnail from the file and caches it. One instance per process, whose
 * single executor runs requests one after another in the order asked.
 */
package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of the message lists: a picture file is decoded at a reduced size, a video (.mp4)
 * gives a frame. Thumbnails are cached in memory and put into a view's background off the UI
 * thread, so any view (also a LinearLayout) can hold one. A view reused for another row shows only
 * the thumbnail asked for last.
 */
public class MsgImageLoader {

    private static final int THUMB_WIDTH = 320;
    private static MsgImageLoader instance;
    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MsgImageLoader() {
        // The cache gets an eighth of the heap limit, in KB: a 256 MB limit gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sized in KB, to match the budget's unit.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized MsgImageLoader getInstance() {
        if (instance == null) {
            instance = new MsgImageLoader();
        }
        return instance;
    }

    public void loadImage(final String path, final View target) {
        // The tag is set before any work, so the later post can tell whether the view was reused
        // meanwhile.
        target.setTag(path);
        Bitmap cached = TextUtils.isEmpty(path) ? null : cache.get(path);
        // Cleared on a miss, so a reused row does not show its previous thumbnail while loading.
        target.setBackground(cached == null ? null : new BitmapDrawable(target.getResources(), cached));
        if (cached != null || TextUtils.isEmpty(path)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getThumbnail(path);
                if (bitmap == null) {
                    // A failed decode leaves the background empty.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the view's tag has moved to another path.
                        if (path.equals(target.getTag())) {
                            target.setBackground(new BitmapDrawable(target.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }

    /**
     * The thumbnail of a picture or video file, or null when the file is missing or unreadable.
     * Blocks: call it off the UI thread.
     */
    public Bitmap getThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        // A missing file returns null without caching anything, so a later call tries again.
        if (bitmap != null || !new File(path).exists()) {
            return bitmap;
        }
        if (path.toLowerCase().endsWith(".mp4")) {
            // The frame comes at MINI_KIND size and is not scaled to THUMB_WIDTH.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles while half the sampled width is still at least 320: a 4000 px wide picture
            // gives 8 (500 px wide), since 16 would give 250. A file that cannot be read leaves
            // the width too small to loop, and the second decode gives null.
            while (options.outWidth / (options.inSampleSize * 2) >= THUMB_WIDTH) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }
}
