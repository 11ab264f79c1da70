/*
 * Pairs an ImageView with the asset path it asked for; ImageCache calls onImageLoaded on the main
 * thread.
 */
package com.eltevio.ayatemas;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a decoded image to its view, unless the view has been rebound to another path meanwhile.
 */
public class ImageLoadCallback {
  private final ImageView imageView;
  private final String assetPath;

  public ImageLoadCallback(ImageView imageView, String assetPath) {
    this.imageView = imageView;
    this.assetPath = assetPath;
  }

  void onImageLoaded(BitmapDrawable drawable) {
    // The tag holds the path the view last asked for. A mismatch means this result is stale, so it
    // is dropped.
    if (assetPath.equals(imageView.getTag())) {
      imageView.setImageDrawable(drawable);
      imageView.setTag(null);
    }
  }
}
