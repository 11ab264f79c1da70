/*
 * Detail screen for Gallery136944, which hands its title, photo list, asset folder and parent
 * gallery to GalleryContent.
 */
package com.eltevio.ayatemas;

/**
 * Gallery136944's detail screen.
 */
public class Gallery136944_Content extends GalleryContent {
  public Gallery136944_Content() {
    // The folder ends in a slash because GalleryContent appends file names to it directly.
    super(R.string.Gallery136944_activity_title, R.array.Gallery136944_photo_files,
        "Gallery136944/gallery_769326_707472_136944/", Gallery136944.class);
  }
}
