/*
 * Robolectric tests that walk the app from the main list into each gallery, its thumbnail grid and
 * a photo's detail screen, and back up again. Native graphics mode gives decoded bitmaps real
 * pixels, so photos are told apart by their centre colour, since each asset has its own. Screens
 * drives the navigation. The expected titles assume the three title strings resolve to Gallery 1
 * to Gallery 3.
 */
package com.eltevio.ayatemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
  /**
   * In the same order as MainActivity's list: index i pairs a gallery class with its title.
   */
  private static final Class<?>[] GALLERIES = {Gallery136943.class, Gallery136944.class, Gallery136945.class};
  private static final String[] TITLES = {"Gallery 1", "Gallery 2", "Gallery 3"};

  private static CharSequence title(AndromoActivity screen) {
    return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle();
  }

  private static boolean showsUp(AndromoActivity screen) {
    // Reads the DISPLAY_HOME_AS_UP bit that setDisplayHomeAsUpEnabled sets or clears.
    return (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
  }

  @Test
  public void mainScreenListsTheGalleriesAndOpensEach() {
    MainActivity main = Screens.openMain();
    ListView list = (ListView) main.findViewById(R.id.list);
    assertEquals(3, list.getAdapter().getCount());
    for (int i = 0; i < 3; i++) {
      assertEquals(TITLES[i], list.getAdapter().getItem(i));
      // Each click records a start, and getNextStartedActivity removes it, so each pass of the
      // loop sees only its own start.
      shadowOf(list).performItemClick(i);
      assertEquals(GALLERIES[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void eachGalleryShowsOneThumbnailPerPhoto() throws Exception {
    String[] thumbnails = {"photo1_thumb.jpg", "photo2_thumb.jpg", "photo3_thumb.jpg"};
    for (int i = 0; i < 3; i++) {
      AndromoActivity gallery = Screens.openGallery(i);
      assertEquals(TITLES[i], title(gallery));
      RecyclerView grid = Screens.grid(gallery);
      assertEquals(3, grid.getAdapter().getItemCount());
      // getChildCount checks that all three cells were actually laid out, not only counted by the
      // adapter.
      assertEquals(3, grid.getChildCount());
      for (int cell = 0; cell < 3; cell++) {
        ImageView thumbnail = (ImageView) grid.getChildAt(cell).findViewById(R.id.thumbnail);
        // waitForImage lets the cache's background decode finish before the pixels are read.
        assertEquals(Screens.colour(Screens.FOLDERS[i] + thumbnails[cell]),
            Screens.centre(Screens.waitForImage(thumbnail)));
      }
    }
  }

  @Test
  public void tappingAThumbnailOpensThatPhotoAndUpLeadsBack() throws Exception {
    for (int i = 0; i < 3; i++) {
      AndromoActivity gallery = Screens.openGallery(i);
      // Child 1 is the second thumbnail, so the detail screen must get index 1 and show
      // photo2.jpg.
      Screens.grid(gallery).getChildAt(1).performClick();
      Intent opened = shadowOf(gallery).getNextStartedActivity();
      assertEquals(1, opened.getIntExtra("index_position", -1));
      AndromoActivity detail = Screens.open(opened);
      assertEquals(TITLES[i], title(detail));
      ImageView photo = (ImageView) detail.findViewById(R.id.photo);
      int shown = Screens.centre(Screens.waitForImage(photo));
      assertEquals(Screens.colour(Screens.FOLDERS[i] + "photo2.jpg"), shown);
      // Also differing from photo1 rules out a fall back to the default index 0.
      assertNotEquals(Screens.colour(Screens.FOLDERS[i] + "photo1.jpg"), shown);

      // Home on a detail screen must return true, start its gallery with CLEAR_TOP and finish the
      // detail screen.
      assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
      Intent up = shadowOf(detail).getNextStartedActivity();
      assertEquals(GALLERIES[i].getName(), up.getComponent().getClassName());
      assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
      assertTrue(detail.isFinishing());

      assertTrue(showsUp(gallery) && showsUp(detail));
      // The gallery screen's own Up leads to MainActivity.
      assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
      assertEquals(MainActivity.class.getName(),
          shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void mainScreenHasNoUp() {
    MainActivity main = Screens.openMain();
    // MainActivity has no parent, so Home falls through to the default handling, which returns
    // false and starts nothing.
    assertFalse(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    assertEquals(null, shadowOf(main).getNextStartedActivity());
    assertFalse(showsUp(main));
  }
}
