/*
 * Holds fixed switches; wallpaper features are on, because isWallpaperDisabled always returns
 * false.
 */
package com.eltevio.ayatemas;

/**
 * The app's feature switches.
 */
public class FeatureFlags {
  public static boolean isWallpaperDisabled() {
    return false;
  }
}
