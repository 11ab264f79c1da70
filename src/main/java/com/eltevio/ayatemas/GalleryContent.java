/*
 * Each subclass supplies a title, a string array of photo file names, their asset folder and the
 * gallery class. onCreate builds one asset path from the intent's index, tags the ImageView with
 * that path and asks the shared ImageCache for the drawable. A cached image is shown at once;
 * otherwise ImageLoadCallback shows it later if the tag still matches. The gallery class doubles
 * as the only parent name, which is what the Up handling uses.
 */
package com.eltevio.ayatemas;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * A gallery's detail screen: the photo at the intent's "index_position", under the gallery's
 * title. Up leads back to the gallery.
 */
public abstract class GalleryContent extends AndromoActivity {
  /**
   * The checker holds no state, so one static instance serves every detail screen.
   */
  private static final ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();
  private final int titleId;
  private final int photoFilesId;
  private final String assetFolder;
  private final Class<?> gallery;

  protected GalleryContent(int titleId, int photoFilesId, String assetFolder, Class<?> gallery) {
    this.titleId = titleId;
    this.photoFilesId = photoFilesId;
    this.assetFolder = assetFolder;
    this.gallery = gallery;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(titleId);
    String[] photos = getResources().getStringArray(photoFilesId);
    // A missing extra gives index 0. Index 1 with {photo1.jpg, photo2.jpg, ...} gives the folder
    // plus photo2.jpg. An index past the array's end throws.
    String assetPath = assetFolder + photos[getIntent().getIntExtra("index_position", 0)];
    ImageView photo = findViewById(R.id.photo);
    // The tag is set before the cache call so that a callback arriving later can check that the
    // view still wants this path.
    photo.setTag(assetPath);
    BitmapDrawable cached = ImageCache.getInstance(this).getDrawable(assetPath,
        new ImageLoadCallback(photo, assetPath));
    if (cached != null) {
      photo.setImageDrawable(cached);
      // Clearing the tag marks the view as filled.
      photo.setTag(null);
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_content);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(titleId);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Content";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return new String[]{gallery.getName()};
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    // isReachable ignores the theme string; the result is true when the gallery class loads.
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
}
