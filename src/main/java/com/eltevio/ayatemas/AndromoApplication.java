/*
 * Keeps the running Application in a static field that onCreate sets, along with the ImageCache
 * field that ImageCache.getInstance fills lazily.
 */
package com.eltevio.ayatemas;

import android.app.Application;

/**
 * The app's Application. Code without a context of its own reaches the running instance through
 * getInstance().
 */
public class AndromoApplication extends Application {
  private static AndromoApplication instance;

  /** The app's one image cache, made on first use by ImageCache.getInstance. */
  ImageCache imageCache;

  public static AndromoApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Until this runs, getInstance returns null, and DeviceCapabilities depends on it.
    instance = this;
  }
}
