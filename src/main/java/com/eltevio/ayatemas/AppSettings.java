/*
 * Reads the ad type id as an integer resource through the given context.
 */
package com.eltevio.ayatemas;

import android.content.Context;

/**
 * Settings shipped with the app in res/values/settings.xml.
 */
public class AppSettings {
  public static int getAdTypeId(Context context) {
    return context.getResources().getInteger(R.integer.ad_type_id);
  }
}
