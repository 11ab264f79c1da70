/*
 * Stand-in for the ad network, which is not rebuilt here: it loads no ad and leaves the
 * container empty.
 */
package com.eltevio.ayatemas;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdLoader {
  public static void loadAds(Activity activity, LinearLayout container) {
  }
}
