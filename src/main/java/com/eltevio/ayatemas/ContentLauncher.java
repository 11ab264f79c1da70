/*
 * Gives screens one place to start activities from; the intent goes straight to startActivity.
 */
package com.eltevio.ayatemas;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screen that an intent names.
 */
public class ContentLauncher {
  public static void launch(Activity activity, Intent intent) {
    activity.startActivity(intent);
  }
}
