/*
 * Robolectric tests of the long-press menu on a gallery thumbnail. Share sends a content URI from
 * the asset provider through a chooser. Set as wallpaper first asks for the storage permission,
 * showing a rationale when needed. It then copies the photo into the public Pictures folder,
 * inserts or reuses its MediaStore row, and offers that row through an ACTION_ATTACH_DATA chooser.
 * When no app can take the chooser, the wallpaper is either set directly, with one success toast
 * per change broadcast or a failure toast, or handed to the system picker when one exists.
 */
package com.eltevio.ayatemas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoMenuTest.Wallpaper.class)
public class PhotoMenuTest {
  /**
   * The permission the wallpaper path asks for; each test either grants it or leaves it ungranted.
   */
  private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private final Application application = RuntimeEnvironment.getApplication();

  /**
   * The device's wallpaper: Robolectric 4.18.1's own shadow of WallpaperManager names a class
   * that SDK 35 lacks and cannot load.
   */
  @Implements(WallpaperManager.class)
  public static class Wallpaper {
    /**
     * Static so that tests can read what the app wrote; cleared before each test.
     */
    static Bitmap current;
    /**
     * When set, setStream throws, which drives the failure toast path.
     */
    static boolean broken;

    @Implementation
    protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
      if (broken) {
        throw new IOException("the wallpaper cannot be written");
      }
      // Decodes the stream so tests can compare its centre colour with the asset's.
      current = BitmapFactory.decodeStream(stream);
      return 1;
    }
  }

  @Before
  public void clearWallpaper() {
    // Both statics outlive a single test, so each test starts with no wallpaper and working
    // writes.
    Wallpaper.current = null;
    Wallpaper.broken = false;
  }

  /** Long-presses the second thumbnail and picks the menu entry of the group. */
  private static void pick(Activity gallery, int group) {
    // Child 1 is the second thumbnail, so every action in these tests targets photo2.jpg.
    Screens.grid(gallery).getChildAt(1).performLongClick();
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Photo", shadowOf(menu).getTitle());
    ListView items = menu.getListView();
    // Both entries share item id 1 and differ only by group id, so the group picks the action:
    // these tests use 3 for Share and 1 for Set as wallpaper.
    assertEquals(2, items.getAdapter().getCount());
    for (int i = 0; i < 2; i++) {
      MenuItem item = (MenuItem) items.getAdapter().getItem(i);
      assertEquals(1, item.getItemId());
      if (item.getGroupId() == group) {
        shadowOf(items).performItemClick(i);
        return;
      }
    }
    // Reached only if neither entry has the requested group.
    throw new AssertionError("no entry of group " + group);
  }

  private static Intent chosen(Activity gallery) {
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the real intent in EXTRA_INTENT.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  private void grant() {
    shadowOf(application).grantPermissions(PERMISSION);
  }

  @Test
  public void shareSendsThePhotoThatTheProviderServes() throws Exception {
    for (int i = 0; i < 3; i++) {
      Activity gallery = Screens.openGallery(i);
      pick(gallery, 3);
      Intent chooser = shadowOf(gallery).getNextStartedActivity();
      assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("image/jpeg", send.getType());
      Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
      // The URI is the provider authority followed by the asset path.
      assertEquals("content://com.eltevio.ayatemas.provider.FileAssetProvider/" + Screens.FOLDERS[i] + "photo2.jpg",
          stream.toString());
      // Reading the URI back through the resolver checks that the provider serves exactly the
      // asset's bytes.
      try (InputStream in = application.getContentResolver().openInputStream(stream)) {
        assertArrayEquals(Screens.asset(Screens.FOLDERS[i] + "photo2.jpg"), in.readAllBytes());
      }
    }
  }

  @Test
  public void setAsWallpaperCopiesThePhotoAndOffersItsMediaRow() throws Exception {
    grant();
    // Copies are expected in a folder named ayat emas under the public Pictures directory.
    File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ayat emas");
    for (int i = 0; i < 3; i++) {
      Activity gallery = Screens.openGallery(i);
      pick(gallery, 1);
      // Earlier copies still exist in later rounds, so the names run wallpaper.jpg,
      // wallpaper1.jpg, wallpaper2.jpg for i = 0, 1, 2.
      File copy = new File(pictures, i == 0 ? "wallpaper.jpg" : "wallpaper" + i + ".jpg");
      assertArrayEquals(Screens.asset(Screens.FOLDERS[i] + "photo2.jpg"), Files.readAllBytes(copy.toPath()));
      Intent attach = chosen(gallery);
      assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
      Uri inserted = attach.getData();
      // Strips the trailing numeric id, so only the images collection URI is compared.
      assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), inserted.toString().replaceAll("/\\d+$", ""));
      // Insert i carries copy i's absolute path in the DATA column.
      assertEquals(copy.getAbsolutePath(), shadowOf(application.getContentResolver()).getInsertStatements()
          .get(i).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }
    // A cursor with one _ID row makes the query find an existing MediaStore row for the image.
    RoboCursor known = new RoboCursor();
    known.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
    known.setResults(new Object[][]{{42}});
    shadowOf(application.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, known);
    Activity gallery = Screens.openGallery(1);
    pick(gallery, 1);
    // With a known row, the chooser gets that row's URI, the collection plus /42.
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", chosen(gallery).getData().toString());
    // Still three inserts: the known row is reused rather than inserted a fourth time.
    assertEquals(3, shadowOf(application.getContentResolver()).getInsertStatements().size());
  }

  @Test
  public void withoutPermissionItIsAskedForFirst() {
    for (int i = 0; i < 3; i++) {
      Activity gallery = Screens.openGallery(i);
      pick(gallery, 1);
      // Request code 2 identifies the storage permission request.
      assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
      assertArrayEquals(new String[]{PERMISSION}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
      // Clears earlier starts so that only a start caused by the results below is seen.
      shadowOf(gallery).clearNextStartedActivities();

      gallery.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
      // Neither a denial nor an empty result, as when the request is cancelled, may start
      // anything.
      gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
      assertNull(shadowOf(gallery).getNextStartedActivity());
      gallery.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
      // Only a grant for code 2 continues into the attach chooser.
      assertEquals(Intent.ACTION_ATTACH_DATA, chosen(gallery).getAction());
    }
  }

  @Test
  public void rationaleComesFirstAndOnlyItsPositiveButtonAsks() {
    // Makes shouldShowRequestPermissionRationale true, so a support AlertDialog explains the
    // request before anything is asked.
    shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
    for (int i = 0; i < 3; i++) {
      Activity gallery = Screens.openGallery(i);
      pick(gallery, 1);
      android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals(application.getString(R.string.file_save_permission_request),
          ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
      // The negative button closes the dialog without asking for the permission.
      rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      // Runs the click handling the dialog posted to the main looper.
      Screens.idle();
      assertNull(shadowOf(gallery).getLastRequestedPermission());

      pick(gallery, 1);
      ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      Screens.idle();
      assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }
  }

  @Test
  public void withNoAppForTheChooserThePickerOrADirectSetServes() throws Exception {
    grant();
    // With activity checking on, starting an intent that nothing resolves fails, so the attach
    // chooser cannot run and the app falls back to setting the wallpaper directly.
    shadowOf(application).checkActivities(true);
    for (int i = 0; i < 3; i++) {
      Activity gallery = Screens.openGallery(i);
      pick(gallery, 1);
      // Runs posted work so that the direct write reaches the shadow.
      Screens.idle();
      assertEquals(Screens.colour(Screens.FOLDERS[i] + "photo2.jpg"),
          Screens.centre(Wallpaper.current));
      // No toast appears until the system reports the change.
      assertNull(ShadowToast.getLatestToast());
      application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      // Two broadcasts must give one toast: the success toast appears once per direct set.
      application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      Screens.idle();
      assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
      assertEquals(1, ShadowToast.shownToastCount());
      // Resets the toasts so each round counts only its own.
      ShadowToast.reset();
    }

    ResolveInfo picker = new ResolveInfo();
    picker.activityInfo = new ActivityInfo();
    picker.activityInfo.packageName = "android";
    picker.activityInfo.name = "WallpaperPicker";
    // A resolvable ACTION_SET_WALLPAPER activity makes hasWallpaperFallback true, so the picker is
    // started instead of a direct set.
    shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
    for (int i = 0; i < 3; i++) {
      Activity gallery = Screens.openGallery(i);
      pick(gallery, 1);
      assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }
  }

  @Test
  public void aWallpaperSetThroughTheChooserShowsNoSuccessToast() {
    grant();
    Activity gallery = Screens.openGallery(0);
    pick(gallery, 1);
    assertNotNull(chosen(gallery));
    // After a chooser start no direct set is pending, so the broadcast must not bring a toast.
    application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    Screens.idle();
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void aFailedDirectSetSaysSo() {
    Wallpaper.broken = true;
    grant();
    shadowOf(application).checkActivities(true);
    for (int i = 0; i < 3; i++) {
      Activity gallery = Screens.openGallery(i);
      pick(gallery, 1);
      // The failure toast shows at once, during the pick.
      assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
      application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      Screens.idle();
      // The later broadcast must not replace it with a success toast.
      assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
    }
  }
}
