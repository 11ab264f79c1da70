/*
 * Reaches the app's screens the way a user does. openMain builds MainActivity through its full
 * lifecycle, openGallery taps a title and builds the activity its start intent names, and open
 * does the same for any intent. It also reads asset bytes and centre colours, and drains the main
 * looper so that ImageCache callbacks run.
 */
package com.eltevio.ayatemas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

/** Opens the app's screens as a person would, from the launcher on. */
final class Screens {
  /**
   * Indexed like the main list; each folder ends in a slash so file names can be appended.
   */
  static final String[] FOLDERS = {"Gallery136943/gallery_769326_707472_136943/",
      "Gallery136944/gallery_769326_707472_136944/", "Gallery136945/gallery_769326_707472_136945/"};

  static MainActivity openMain() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Taps the gallery's title on the main screen and opens the screen that the tap starts. */
  static AndromoActivity openGallery(int gallery) {
    MainActivity main = openMain();
    ListView list = (ListView) main.findViewById(R.id.list);
    shadowOf(list).performItemClick(gallery);
    // The gallery is built from the started intent, so it gets the same extras a real launch
    // would.
    return open(shadowOf(main).getNextStartedActivity());
  }

  static AndromoActivity open(Intent intent) {
    try {
      // asSubclass makes a class that is not an Activity fail here with a ClassCastException.
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
          .asSubclass(Activity.class);
      return (AndromoActivity) Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      // A class name that does not load fails the test instead of surfacing as a checked
      // exception.
      throw new AssertionError(e);
    }
  }

  static RecyclerView grid(Activity gallery) {
    return (RecyclerView) gallery.findViewById(R.id.recycler);
  }

  static void idle() {
    // Runs everything posted to the main looper, including the cache's callback.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the cache decode off the main thread, then runs what it posts back. */
  static Bitmap waitForImage(ImageView view) throws InterruptedException {
    // Up to 500 rounds of 10 ms, about five seconds. The sleep gives the background decode time to
    // finish, and idle runs the result it posts.
    for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
      Thread.sleep(10);
      idle();
    }
    // If no image arrived, getDrawable is still null and this throws a NullPointerException, which
    // fails the test.
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  static byte[] asset(String path) throws IOException {
    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
      return in.readAllBytes();
    }
  }

  /** The colour at the asset image's centre; each photo has a colour of its own. */
  static int colour(String path) throws IOException {
    byte[] bytes = asset(path);
    // Decoded straight from the bytes, independent of ImageCache, so the expected colour does not
    // rely on the code under test.
    return centre(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
  }

  static int centre(Bitmap bitmap) {
    // Integer division picks the centre: a 101 by 50 bitmap is sampled at (50, 25).
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }
}
