/*
 * Detail screen for Gallery136943, which hands its title, photo list, asset folder and parent
 * gallery to GalleryContent.
 */
package com.eltevio.ayatemas;

/**
 * Gallery136943's detail screen.
 */
public class Gallery136943_Content extends GalleryContent {
  public Gallery136943_Content() {
    // The folder ends in a slash because GalleryContent appends file names to it directly.
    super(R.string.Gallery136943_activity_title, R.array.Gallery136943_photo_files,
        "Gallery136943/gallery_769326_707472_136943/", Gallery136943.class);
  }
}
