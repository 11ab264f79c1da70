/*
 * Launcher screen. onCreate turns the three gallery title resources into strings and shows them in
 * a ListView using the platform's simple list row. A tap starts the gallery class at the same
 * position through ContentLauncher. The screen has no parent names and isParentReachable is false,
 * so the base class shows no Up arrow and passes Home to the default handling.
 */
package com.eltevio.ayatemas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher's main screen: the galleries by title. A tap opens that gallery.
 */
public class MainActivity extends AndromoActivity {
  /**
   * GALLERIES and TITLES are parallel arrays: entry i of each belongs to the same gallery, and a
   * list position indexes both, so they must keep the same length and order.
   */
  private static final Class<?>[] GALLERIES = {Gallery136943.class, Gallery136944.class, Gallery136945.class};
  private static final int[] TITLES = {R.string.Gallery136943_activity_title,
      R.string.Gallery136944_activity_title, R.string.Gallery136945_activity_title};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.app_name);
    // The titles are resolved once here, so the adapter holds plain strings.
    String[] titles = new String[TITLES.length];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = getString(TITLES[i]);
    }
    ListView list = findViewById(R.id.list);
    list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1, for instance, starts Gallery136944; a position past GALLERIES would throw,
        // which is why the list has exactly TITLES.length rows.
        ContentLauncher.launch(MainActivity.this, new Intent(MainActivity.this, GALLERIES[position]));
      }
    });
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.main);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.app_name);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Main";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    // An empty array gives findParent nothing to try, which matches isParentReachable returning
    // false.
    return new String[0];
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
}
