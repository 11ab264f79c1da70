/*
 * Answers wallpaper questions by asking the running AndromoApplication's PackageManager whether
 * any activity handles ACTION_ATTACH_DATA for images or ACTION_SET_WALLPAPER, and starts the
 * latter when asked.
 */
package com.eltevio.ayatemas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the device offers for setting a wallpaper.
 */
public class DeviceCapabilities {

  /** An installed app takes images through ACTION_ATTACH_DATA. */
  public static boolean isAttachDataSupported() {
    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
    // With flags 0, any matching activity counts, so an empty list means no app can take the
    // image.
    return !packageManager().queryIntentActivities(intent, 0).isEmpty();
  }

  /** The system's wallpaper picker is there. */
  public static boolean hasWallpaperFallback() {
    return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
  }

  public static void showWallpaperFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  private static PackageManager packageManager() {
    // Relies on AndromoApplication.onCreate having run, since getInstance returns null before
    // that.
    return AndromoApplication.getInstance().getPackageManager();
  }
}
