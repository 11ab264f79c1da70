/*
 * Shows the gallery's bundled photos as a grid of square thumbnails and lets the user open a
 * photo, set it as wallpaper or share it. The adapter loads thumbnails through a shared image
 * cache. Tapping a cell opens a content screen at that index. A long press builds a context menu
 * whose item id is the adapter position and whose group picks the action. Setting a wallpaper
 * first asks for storage write permission, keeping the position in selectedPosition across the
 * request. It then either streams the asset to the wallpaper manager or copies it into public
 * Pictures storage and hands it to a chooser. A receiver registered in onCreate and removed in
 * onDestroy confirms the change when this screen started it.
 */
package com.eltevio.ayatemas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Grid or list of Photos
 */
  public class Gallery136943 extends AndromoActivity {
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * The position chosen from the context menu. It is kept in a field because the permission
     * dialog and onRequestPermissionsResult run later and need it.
     */
    private int selectedPosition;

  int adTypeId = -1;
  /**
   * The request code passed by the rationale dialog's permission request;
   * onRequestPermissionsResult handles code 2 itself.
   */
  int permissionRequestCode;

    private int savedPosition = -1;
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Set just before this screen writes a wallpaper, and cleared by the receiver or on failure,
     * so the success toast follows changes started here.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Both are computed from the display in onCreate and read by each view holder; thumbnailSize
     * is 0 until then.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;

    @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery136943_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

    @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

    private Uri saveImageToStorage(int itemIndex, boolean isIcon) {
        Uri imageUri = null;
        String assetName = getAssetPath(itemIndex);
        if (assetName != "") {
            imageUri = Uri.parse(assetName);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                // The extension includes the dot, e.g. ".jpg" for "p1.jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isIcon) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                String path;
                File saveDir;
                // FROYO and later provide the public pictures directory directly; older versions
                // build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "ayat emas"
                    );
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "ayat emas");
                }
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                path = saveDir.getAbsolutePath();
                if (path != null) {
                    // An existing file is never overwritten: a taken name gets a numeric suffix,
                    // as uniqueFilePath shows.
                    path = uniqueFilePath(path, fileName, extension);
                }
                Uri outUri = null;
                File outFile = null;
                if (path != null) {
                    outUri = Uri.parse(path);
                    if (outUri != null) {
                        outFile = new File(outUri.getPath());
                    }
                }
                if (outFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetName);
                        copyStream(afd, outFile);
                        // Asks the media scanner to index the new file so it shows up in the
                        // system gallery and in MediaStore queries.
                        Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
                        sendBroadcast(in);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        outUri = null;
                    }
                }
                // Null when the copy failed.
                return outUri;
            }
        }
        return null;
    }

    /**
     * Maps a gallery position to its full asset path by prefixing the gallery's asset folder to
     * the entry in the photo_files array; an empty entry gives "". The adapter uses the same
     * positions for its thumbnail list, so both arrays must keep the same order and length.
     */
    private String getAssetPath(int itemIndex) {
        // Get Path to corresponding asset
        String assetName;
        String[] assets = getResources().getStringArray(
                R.array.Gallery136943_photo_files);

        // Retrieve asset path.
        assetName = (assets[itemIndex] != "") ? "Gallery136943/gallery_769326_707472_136943/" + assets[itemIndex] : "";
        return assetName;
    }
    
    private static String uniqueFilePath(String path, String name, String extension) {
        String filename = name + extension;
        int i = 0;
        File outFile = new File(path, filename);
        while (outFile.exists()) {
            i++;
            filename = name + i + extension;
            outFile = new File(path, filename);
        }
        
        return "file://" + path + File.separator + filename;
    }
    
    /**
     * Copies the asset's bytes to dest in 8 KB chunks and closes the streams in the finally block.
     * A read, write or close failure is printed and rethrown for the caller to handle.
     */
    private static void copyStream(AssetFileDescriptor afd, File dest) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        
        try {
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            int bytesRead = 0;
            while ((bytesRead = bis.read(buf)) != -1) {
                bos.write(buf, 0, bytesRead);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Clean up.
            try {
                if (bis != null) {
                    bis.close();
                }
                
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException cioe) {
                cioe.printStackTrace();
                throw cioe;
            }
        }
    }

    /**
     * Sets the photo at itemIndex as wallpaper in one of two ways. Before GINGERBREAD, on devices
     * without attach-data support, the asset stream goes straight to the WallpaperManager.
     * Otherwise the photo is copied to storage, given a MediaStore URI, and offered to wallpaper
     * apps through an ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int itemIndex) {
        Uri imageUri = null;

        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceCapabilities.isAttachDataSupported()) {
                // Set the wallpaper directly through the wallpaper manager.
                String assetPath = getAssetPath(itemIndex);
                if (assetPath != "") {
                    try (InputStream stream = getResources().getAssets().open(assetPath)) {
                        // The flag is set before writing, so the WALLPAPER_CHANGED broadcast that
                        // follows setStream is reported as this screen's success.
                        wallpaperPending = true;

                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                        getActivityTitleForAnalytics();

                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (canSetWallpaper) {
                String assetPath = getAssetPath(itemIndex);
                if (assetPath != "") {
                    // canSetWallpaper is true here, so the copy is named "wallpaper" plus the
                    // asset's extension.
                    Uri fileUri = saveImageToStorage(itemIndex, canSetWallpaper);
                    if (fileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    String[] queryProjection = {MediaStore.Images.Media._ID};
                    File imageFile = new File(fileUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    // Looks up an existing MediaStore row for the copied file by its absolute
                    // path, because the attach-data intent needs a content URI rather than a file
                    // path.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            queryProjection,
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()){
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (imageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The receiving app gets read and write grants on the MediaStore URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();


                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException anfe) {

                            // When no app handles attach-data, a device-specific fallback is used
                            // if one exists. Otherwise the asset is streamed directly, as in the
                            // first branch.
                            if (DeviceCapabilities.hasWallpaperFallback()) {
                                DeviceCapabilities.showWallpaperFallback(this);
                            } else {
                                // Fallback method, setting the wallpaper directly.
                                try {
                                    if (assetPath != "") {
                                        try (InputStream stream = getResources().getAssets().open(assetPath)) {
                                            wallpaperPending = true;

                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(stream);
                                            getActivityTitleForAnalytics();

                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result = false;
      int itemIndex = item.getItemId();
      switch (itemIndex) {
        case RecyclerView.NO_POSITION: {
          result = super.onContextItemSelected(item);
          break;
        }
        default: {
          switch (item.getGroupId()) {
            case 1: {
                  if (canSetWallpaper) {
                      permissionRequestCode = 2;
                      selectedPosition = itemIndex;
                      // Writing the copy to public storage needs WRITE_EXTERNAL_STORAGE. Without
                      // it, permission is requested, after a rationale dialog if the system says
                      // one is due, and onRequestPermissionsResult resumes with selectedPosition.
                      if (ContextCompat.checkSelfPermission(this,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                          if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                              String message = getString(R.string.file_save_permission_request);
                              DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                  @Override
                                  public final void onClick(DialogInterface dialog, int whichButton) {
                                      // Only OK requests the permission; Cancel just closes the
                                      // dialog.
                                      switch (whichButton) {
                                          case DialogInterface.BUTTON_POSITIVE:
                                              ActivityCompat.requestPermissions(Gallery136943.this,
                                                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                      permissionRequestCode);
                                              break;
                                      }
                                  }
                              };

                              new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                          } else {
                              ActivityCompat.requestPermissions(this, new String[]{
                                      Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                      2);
                          }
                      } else {
                          setAsWallpaper(selectedPosition);
                      }
            }
              result = true;
            break;
          }

          case 2: {
              result = true;
            break;
          }

          case 3: {
                if (canShare) {
                    Intent intent = null;
                    if (canShare) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetName = getAssetPath(itemIndex);
                        if (assetName != "") {
                            // The URI path is the asset path, which FileAssetProvider strips of
                            // its leading slash and opens from the assets. Receiving apps
                            // therefore read the photo without a copy in storage.
                            Uri imageUri = Uri.parse("content://com.eltevio.ayatemas.provider.FileAssetProvider/" + assetName);
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            intent = Intent.createChooser(intent,
                                    getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                      startActivity(intent);
                    }
                }
                result = true;
            break;
          }

          default: {
            result = super.onContextItemSelected(item);
            break;
          }
        }
        break;
      }
    }
    return result;
  }

  @Override
  public void onCreate(Bundle data) {
    super.onCreate(data);

      // The receiver is registered for the whole life of the activity and unregistered in
      // onDestroy.
      IntentFilter intentFilter = new IntentFilter(
              Intent.ACTION_WALLPAPER_CHANGED);
      this.registerReceiver(wallpaperChangeReceiver, intentFilter);

      if (adTypeId == -1) {
      this.adTypeId = AppSettings.getAdTypeId(this);
    }
      setToolbarTitle(R.string.Gallery136943_activity_title);

        recyclerView = findViewById(R.id.recycler);
      if (recyclerView != null) {
                WindowManager wm = (WindowManager)
                        getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // Sizes square cells so about three fit across the shorter side and the columns
                // fill the width exactly. On a 1000x1600 display, min(333, 533) is 333, and
                // 1000/333 gives 3 columns with a remainder. That rounds up to 4 columns of 1000/4
                // = 250 pixels.
                thumbnailSize = Math.min(display.getWidth() / 3,
                        display.getHeight() / 3);
                spanCount = display.getWidth() / thumbnailSize;
                if (spanCount < (double) display.getWidth() / thumbnailSize) {
                    spanCount++;
                }
                thumbnailSize = display.getWidth() / spanCount;

                // The item count and cell size do not change after setup.
                recyclerView.setHasFixedSize(true);
                switch (layoutType) {
                    case 0: {
                        layoutManager = new LinearLayoutManager(this);
                        break;
                    }
                    case 1: {
                        layoutManager = new GridLayoutManager(this, spanCount);
                        break;
                    }
                    default: {
                        layoutManager = new LinearLayoutManager(this);
                        break;
                    }
                }
                recyclerView.setLayoutManager(layoutManager);
                adapter = new PhotoAdapter(this);
                if (layoutType == 1) {
                    // Spacing is added in grid mode only.
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
                }
                recyclerView.setAdapter(adapter);
        }
        // Load ad content into the ad layout
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      this.unregisterReceiver(this.wallpaperChangeReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches code 2 from either request path; an empty result array means the request was
            // cancelled.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Go ahead and set the wallpaper.
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

    /**
     * Binds the index-thumbnail file list to square cells; the positions match the full-size list
     * used by getAssetPath.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private Context context = null;
        private ImageCache imageCache = null;
        int arrayResId = R.array.Gallery136943_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(arrayResId);

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements
                View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context menu is offered only when at least one of its actions is enabled.
                if (canSetWallpaper || canShare){
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each cell gets the square size computed in onCreate.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    thumbnailSize,
                                    thumbnailSize)
                    );
                }
            }

            @Override
            public final void onClick(View view) {
                int itemPosition = getAdapterPosition();
                try {
                    // The detail screen is looked up by name and opened at this position; if the
                    // class is absent, the tap does nothing.
                    Class contentClass = Class.forName("com.eltevio.ayatemas.Gallery136943_Content");
                    Intent intent = new Intent(Gallery136943.this, contentClass);
                    // CLEAR_TOP removes activities above an existing instance of the detail screen
                    // instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", itemPosition);
                    ContentLauncher.launch(Gallery136943.this, intent);
                } catch (ClassNotFoundException cnfe) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // The adapter position is stored as the menu item id, which
                    // onContextItemSelected reads back as the photo index.
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbHolder = (ThumbnailViewHolder) holder;
            if (thumbHolder != null) {
                if (thumbHolder.thumbnail != null) {
                    // Uses the same asset folder as getAssetPath, so a thumbnail and its full
                    // photo share a directory.
                    String fileName = "Gallery136943/gallery_769326_707472_136943/" + fileNames[position];
                    ImageLoadCallback imageLoadCallback = new ImageLoadCallback(
                            thumbHolder.thumbnail, fileName);
                    // The tag marks the asset this recycled view is waiting for. When the cache
                    // already holds the drawable, it is shown at once and the tag is cleared.
                    thumbHolder.thumbnail.setTag(fileName);
                    BitmapDrawable cachedImage = imageCache.getDrawable(fileName, imageLoadCallback);

                    if (cachedImage != null) {
                        thumbHolder.thumbnail.setImageDrawable(cachedImage);
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(itemView);
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A change is reported only when this screen started it. The flag is then cleared, so
            // one set gives one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

  private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

}
