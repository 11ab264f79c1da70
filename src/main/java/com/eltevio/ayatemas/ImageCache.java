/*
 * Caches images decoded from assets for the whole app, keyed by asset path. On a hit, getDrawable
 * returns the image at once. On a miss it queues a decode on a single background thread and
 * returns null. The decode then posts back to the main looper, which stores the drawable and calls
 * the callback. As long as getDrawable is called on the main thread, the map is only read and
 * written there.
 */
package com.eltevio.ayatemas;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's images decoded from its assets, kept once decoded. Decoding runs off the main thread
 * and the result reaches its callback on the main thread.
 */
public class ImageCache {
  private final Context context;
  private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();
  /**
   * A single worker decodes one image at a time, in the order requested.
   */
  private final ExecutorService decoder = Executors.newSingleThreadExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private ImageCache(Context context) {
    this.context = context;
  }

  public static ImageCache getInstance(Context context) {
    // The instance lives on the Application and is built with the Application as its context, not
    // with the calling activity.
    AndromoApplication application = (AndromoApplication) context.getApplicationContext();
    if (application.imageCache == null) {
      application.imageCache = new ImageCache(application);
    }
    return application.imageCache;
  }

  /**
   * The cached image, or null while it is decoded; the callback then gets it.
   */
  public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
    BitmapDrawable drawable = drawables.get(assetPath);
    if (drawable == null) {
      // Misses are not merged: two requests for one path before its decode finishes queue two
      // decodes, and the later put replaces the earlier.
      decoder.execute(new Runnable() {
        @Override
        public void run() {
          try (InputStream stream = context.getAssets().open(assetPath)) {
            final BitmapDrawable decoded = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeStream(stream));
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                // The map is filled on the main thread, so later calls there find the image.
                drawables.put(assetPath, decoded);
                callback.onImageLoaded(decoded);
              }
            });
          } catch (IOException e) {
            // On a read failure, nothing is cached and the callback never runs; the view keeps its
            // tag and stays empty.
            e.printStackTrace();
          }
        }
      });
    }
    // Still null on a miss, even though a decode has now been queued.
    return drawable;
  }
}
