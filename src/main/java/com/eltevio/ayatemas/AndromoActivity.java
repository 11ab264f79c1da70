/*
 * Base activity for every screen. onCreate calls the subclass's setContentView, then, if the
 * toolbar is enabled, installs R.id.toolbar as the support action bar and shows Up when
 * isParentReachable says so. A Home press on such a screen finds the parent class through
 * ParentReachabilityChecker.findParent, starts it and finishes this screen. Any other item, or
 * Home on a screen without a parent, goes to AppCompatActivity's handling.
 */
package com.eltevio.ayatemas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the screen's layout and, where the screen has a
 * toolbar, makes it the action bar with an Up arrow when a parent screen can be reached.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  protected abstract void setContentView();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  /** Class names of the screens that Up may lead to, the first of the app's own taken. */
  public abstract String[] getParentClassNamesArray();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before the toolbar lookup below, because findViewById only finds R.id.toolbar once
    // the layout is in place.
    setContentView();
    if (isToolbarEnabled()) {
      setSupportActionBar(findViewById(R.id.toolbar));
      getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
    }
  }

  protected void setToolbarTitle(int titleId) {
    // Call this only after onCreate on a screen whose toolbar is enabled; the subclasses call it
    // right after super.onCreate.
    getSupportActionBar().setTitle(titleId);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      // In the shown subclasses, isParentReachable is true only when findParent finds a class, so
      // the Intent gets a non-null class here.
      Intent intent = new Intent(this, ParentReachabilityChecker.findParent(this));
      // CLEAR_TOP reuses the parent if it is already on the back stack and closes the screens
      // above it, rather than stacking a second copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public static class ParentReachabilityChecker {

    /** True when one of the activity's parent names is a class of the app. */
    public boolean isReachable(AndromoActivity activity, String theme) {
      // The theme argument plays no part in the result.
      return findParent(activity) != null;
    }

    static Class<?> findParent(AndromoActivity activity) {
      for (String className : activity.getParentClassNamesArray()) {
        try {
          // Returns on the first name that loads, so order matters: for {"a.Missing",
          // "b.Present"}, b.Present is returned. An empty array, which MainActivity gives, yields
          // null.
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          // Not part of the app: try the next name.
        }
      }
      return null;
    }
  }
}
