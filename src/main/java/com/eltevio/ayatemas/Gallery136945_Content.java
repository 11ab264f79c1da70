/*
 * Detail screen for Gallery136945, which hands its title, photo list, asset folder and parent
 * gallery to GalleryContent.
 */
package com.eltevio.ayatemas;

/**
 * Gallery136945's detail screen.
 */
public class Gallery136945_Content extends GalleryContent {
  public Gallery136945_Content() {
    // The folder ends in a slash because GalleryContent appends file names to it directly.
    super(R.string.Gallery136945_activity_title, R.array.Gallery136945_photo_files,
        "Gallery136945/gallery_769326_707472_136945/", Gallery136945.class);
  }
}
