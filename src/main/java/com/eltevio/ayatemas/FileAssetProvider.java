/*
 * Serves files bundled in the app's assets through content URIs, so other apps can open or query
 * them. Each entry point takes the URI path without its leading slash as the asset path.
 * openAssetFile and openTypedAssetFile return that asset's descriptor, and query reports one row
 * of metadata about it. Insert, update and delete change nothing, and every asset is described as
 * a JPEG image.
 */
package com.eltevio.ayatemas;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    // Every open and query below uses this asset manager, and onCreate runs before the provider
    // handles any request.
    assetManager = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // A URI path such as "/dir/a.jpg" becomes the asset path "dir/a.jpg", relative to the assets
    // root.
    String assetPath = uri.getPath().substring(1);
    AssetFileDescriptor afd = null;
    if (assetPath != null) {
      try {
        afd = assetManager.openFd(assetPath);
      } catch (IOException ioe) {
        // Any I/O failure, including a missing asset, is reported as FileNotFoundException with a
        // message naming the URI.
        throw new FileNotFoundException(getErrorMessage(uri));
      }
    } else {
      throw new FileNotFoundException(getErrorMessage(uri));
    }
    return afd;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
    // Same lookup as openAssetFile; the MIME filter and options are ignored.
    String assetPath = uri.getPath().substring(1);
    AssetFileDescriptor afd = null;
    if (assetPath != null) {
      try {
        afd = assetManager.openFd(assetPath);
      } catch (IOException ioe) {
        throw new FileNotFoundException(getErrorMessage(uri));
      }
    } else {
      throw new FileNotFoundException(getErrorMessage(uri));
    }
    return afd;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    String assetPath = uri.getPath().substring(1);
    // The length stays 0 when the asset cannot be opened, and an empty asset is treated the same
    // way.
    long assetLength = 0;
    if (assetPath != null) {
      try {
        AssetFileDescriptor afd = assetManager.openFd(assetPath);
        if (afd != null) {
          assetLength = afd.getLength();
          afd.close();
        }
      } catch (IOException ioe) {
        // Unreadable asset: reported without a size.
      }
    }
    String[] colNames;
    // Without a known size, the SIZE column is left out rather than filled with 0, so callers must
    // find columns by name.
    if (assetLength == 0) {
      colNames = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
    } else {
      colNames = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
    }
    MatrixCursor cursor = new MatrixCursor(colNames);
    if (assetLength == 0) {
      // Display name and DATA both hold the last path segment, e.g. "a.jpg" for "/dir/a.jpg".
      cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
    } else {
      cursor.addRow(new Object[]{uri.getLastPathSegment(), assetLength, "image/jpeg", uri.getLastPathSegment()});
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  private static String getErrorMessage(Uri uri) {
    return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  private AssetManager assetManager;
}
