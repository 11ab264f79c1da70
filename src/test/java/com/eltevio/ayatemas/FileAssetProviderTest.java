/*
 * Robolectric tests of the content provider registered under the FileAssetProvider authority,
 * reached only through the app's ContentResolver. One test checks the metadata row, the MIME type
 * and the bytes served for a real gallery asset, both by a plain open and by a typed open. The
 * other checks that an unknown asset still gets a row with its name but no size, and that both
 * opens throw FileNotFoundException with the URI in the message.
 */
package com.eltevio.ayatemas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
  private static final String PHOTO = "Gallery136944/gallery_769326_707472_136944/photo3.jpg";
  /**
   * Asset paths are appended after the trailing slash, so the URI's path is exactly the asset
   * path.
   */
  private static final String AUTHORITY = "content://com.eltevio.ayatemas.provider.FileAssetProvider/";
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  /** The provider as the resolver reaches it, asked for each kind of opening by name. */
  private ContentProviderClient provider(Uri uri) {
    return resolver.acquireContentProviderClient(uri);
  }

  private static byte[] read(AssetFileDescriptor file) throws Exception {
    try (InputStream in = file.createInputStream()) {
      return in.readAllBytes();
    }
  }

  @Test
  public void servesAKnownAsset() throws Exception {
    Uri uri = Uri.parse(AUTHORITY + PHOTO);
    // The expected bytes come straight from the assets, so the size and content checks compare
    // against the real file.
    byte[] bytes = Screens.asset(PHOTO);
    try (Cursor row = resolver.query(uri, null, null, null, null)) {
      assertTrue(row.moveToFirst());
      assertEquals("photo3.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(bytes.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
      assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
      // The DATA column holds only the file name, not a filesystem path.
      assertEquals("photo3.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
    }
    assertEquals("image/jpeg", resolver.getType(uri));
    assertArrayEquals(bytes, read(provider(uri).openAssetFile(uri, "r")));
    assertArrayEquals(bytes, read(provider(uri).openTypedAssetFileDescriptor(uri, "image/*", null)));
  }

  @Test
  public void anUnknownAssetHasNoSizeAndCannotBeOpened() throws Exception {
    Uri uri = Uri.parse(AUTHORITY + "Gallery136944/missing.jpg");
    try (Cursor row = resolver.query(uri, null, null, null, null)) {
      // For a missing asset, the SIZE column is absent altogether rather than present with 0 or
      // null, so getColumnIndex gives -1.
      assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
      // A row still exists and names the file, so callers can show a name even for an asset that
      // cannot be opened.
      assertTrue(row.moveToFirst());
      assertEquals("missing.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
    }
    try {
      provider(uri).openAssetFile(uri, "r");
      // fail is reached only if the open returns instead of throwing.
      fail();
    } catch (FileNotFoundException expected) {
      // The exact message includes the full URI.
      assertEquals("Unable to open file: " + uri, expected.getMessage());
    }
    try {
      provider(uri).openTypedAssetFileDescriptor(uri, "image/*", null);
      fail();
    } catch (FileNotFoundException expected) {
      assertEquals("Unable to open file: " + uri, expected.getMessage());
    }
  }
}
