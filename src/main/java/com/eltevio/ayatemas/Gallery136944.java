/*
 * Shows a scrolling grid of photo thumbnails built from bundled asset files, and tapping one opens
 * a detail activity at that position. Long-pressing a thumbnail opens a context menu. Its group id
 * selects either setting the photo as wallpaper or sharing it through a content URI, and its item
 * id carries the adapter position. The wallpaper path first checks write-storage permission,
 * keeping the position in selectedItemId and resuming from onRequestPermissionsResult under
 * request code 2. setAsWallpaper then either streams the asset into WallpaperManager or copies it
 * to the public Pictures folder, resolves a media-store URI and offers it to "set as" handlers. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast when the
 * wallpaper changes while wallpaperPending is set.
 */
package com.eltevio.ayatemas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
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
import java.io.OutputStream;

/*
 * Activity for browsing a photo gallery.
 * Implemented using a RecyclerView adapter for the thumbnail list and associated ImageView widgets.
 */
public class Gallery136944 extends AndromoActivity {
    /**
     * Held statically, so one checker is shared by every instance of this activity;
     * isParentReachable passes it this activity and the "material" key.
     */
    private static AndromoActivity.ParentReachabilityChecker navigationHelper = new AndromoActivity.ParentReachabilityChecker();
    
    /**
     * Created in onCreate, and only when the layout contains the recycler view.
     */
    ThumbnailAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 means the ad type has not been read yet; onCreate fetches it from AppSettings only while
     * the value is still -1.
     */
    int adTypeId = -1;
    private int defaultIndex = -1;
    /**
     * Read once when the activity object is constructed; it gates the wallpaper context-menu item,
     * the group-1 handler and all of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Set true here and not reassigned in this class; together with wallpaperEnabled it decides
     * whether thumbnails get a context menu at all.
     */
    private boolean shareEnabled = true;
    /**
     * Set to 2 before asking for storage permission, so the rationale dialog's OK button requests
     * with the same code that onRequestPermissionsResult handles.
     */
    int requestCode;
    /**
     * Adapter position chosen from the context menu, kept in a field so it survives the
     * asynchronous permission request and can be passed to setAsWallpaper after the grant.
     */
    private int selectedItemId;
    /**
     * Set true just before WallpaperManager.setStream and false on failure or once the receiver
     * has shown its toast, so only changes started here produce the success message.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy, which is why it is a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    
    /**
     * Both stay 0 until onCreate derives them from the display size; that happens before the
     * adapter is attached, because each ThumbnailHolder reads thumbnailSize when it is built.
     */
    private int thumbnailSize = 0, columnCount = 0;
    /**
     * Fixed at 1 here, which makes onCreate choose a GridLayoutManager and add the grid spacing
     * decoration.
     */
    private int layoutMode = 1;        // 0 = list, 1 = grid
    
    /**
     * Inner class so it can read and clear the activity's flag; it receives every
     * ACTION_WALLPAPER_CHANGED broadcast but toasts only when a change was requested from this
     * screen.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery136944.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after the toast so later wallpaper changes, from here or elsewhere, do
                // not repeat the message.
                Gallery136944.this.wallpaperPending = false;
            }
        }
    }
    
    /**
     * Supplies one item per entry of the photo index file array. Its field initializers call the
     * enclosing activity's getResources, so it is created in onCreate rather than at field level.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter {
        private Context context = null;
        int fileArrayId = R.array.Gallery136944_photo_index_files;
        Resources resources = getResources();
        /**
         * An item's adapter position is later used as the index into the separate photo_files
         * array by getAssetPath when sharing or setting wallpaper.
         */
        String[] fileNames = resources.getStringArray(fileArrayId);
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        
        /**
         * Each holder both opens the detail screen on tap and builds the long-press menu for its
         * own position.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            
            public ThumbnailHolder(final View view) {
                super(view);
                view.setOnClickListener(this);
                // The menu listener is attached only when at least one item could be added, so a
                // long press with both features off shows no empty menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes the thumbnail square at thumbnailSize pixels per side; on a
                    // 1080-pixel-wide portrait screen that is 360 by 360.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
            
            @Override
            public final void onClick(final View view) {
                // The holder's current adapter position is what the detail screen receives as
                // "index_position".
                int selectedItemPosition = getAdapterPosition();
                try {
                    // The detail activity is resolved by name at run time; if that class cannot be
                    // loaded, the tap silently does nothing.
                    Class<?> contentActivityClass = Class.forName("com.eltevio.ayatemas.Gallery136944_Content");
                    Intent launchIntent = new Intent(Gallery136944.this, contentActivityClass);
                    // If the detail activity is already in the task, CLEAR_TOP closes the
                    // activities above it and delivers this intent there instead of stacking
                    // another copy.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.putExtra("index_position", selectedItemPosition);
                    ContentLauncher.launch(Gallery136944.this, launchIntent);
                }
                catch (ClassNotFoundException e) {
                    return;
                }
            }
            
            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view,
                                                  final ContextMenu.ContextMenuInfo menuInfo) {
                // The menu item id is the adapter position and the group id is the action (1
                // wallpaper, 3 share), which is exactly what onContextItemSelected decodes.
                final int selectedItemId = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, selectedItemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, selectedItemId, 0, R.string.photo_context_menu_share);
                }
            }
        }            // end Holder class
        
        public ThumbnailAdapter(final Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }
        
        @Override
        public final int getItemCount() {
            // The count comes from the index files array read when the adapter was constructed.
            return fileNames.length;
        }
        
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            
            if (holder != null && holder.thumbnail != null) {
                // The asset path is the fixed gallery folder plus the file name at this position,
                // the same prefix getAssetPath uses.
                final String thumbnailAssetFilePath = "Gallery136944/gallery_769326_707472_136944/" + fileNames[position];
                final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(holder.thumbnail,
                        thumbnailAssetFilePath);
                // The view is tagged with its path before the cache lookup and untagged when a
                // drawable comes back at once, so a remaining tag marks a thumbnail not returned
                // synchronously.
                holder.thumbnail.setTag(thumbnailAssetFilePath);
                final BitmapDrawable thumbnailImage = imageCache.getDrawable(thumbnailAssetFilePath,
                        imageLoadCallback);
                // A null result means the image is not cached yet; the ImageView is left unchanged
                // here and imageLoadCallback is given the view and path instead.
                if (thumbnailImage != null) {
                    holder.thumbnail.setImageDrawable(thumbnailImage);
                    holder.thumbnail.setTag(null);
                }
            }
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Inflated with attachToRoot false because RecyclerView adds the item view to the
            // parent itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);
        }
    }
    
    // copy the asset file with the given index to external device storage, returning the URI for the copied file.
    private Uri copyAssetToPictures(final int assetIndex, final boolean isWallpaperFile) {
        // Stays null unless a target file was resolved and the copy succeeded, so callers treat
        // null as failure.
        Uri fileUri = null;
        // An empty string means the photo_files array has no file for this index, and the method
        // then returns null.
        final String photoAssetPath = getAssetPath(assetIndex);
        String extension;
        String name;
        File targetDir, photoFile = null;
        if (photoAssetPath != "") {
            final Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                // For example, "Gallery136944/gallery_769326_707472_136944/photo1.jpg" yields
                // "photo1.jpg".
                final String filename = assetUri.getLastPathSegment();
                final int extSeparatorIndex = filename.lastIndexOf(".");
                // The extension keeps its dot: "photo1.jpg" gives ".jpg".
                extension = filename.substring(extSeparatorIndex);
                // The only caller here passes wallpaperEnabled, which is true on that path, so the
                // copy is named "wallpaper" plus the asset's extension, such as "wallpaper.jpg".
                if (isWallpaperFile) {
                    if (filename != null && !"".equals(filename)) {
                        name = "wallpaper";
                        extension = filename.substring(extSeparatorIndex);
                    }
                    else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (filename != null && !"".equals(filename)) {
                        name = filename;
                    }
                    else {
                        name = "image";
                        extension = ".jpg";
                    }
                }
                // FROYO (API 8) and later use the public Pictures directory; older builds assemble
                // the same Pictures path from the external storage root. Both end in the "ayat
                // emas" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "ayat emas");
                }
                else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "ayat emas");
                }
                // ensure the destination directory exists on disk, creating it if necessary..
                if (!targetDir.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // output file throws an IOException, which is caught below and turns the
                    // result into null.
                    targetDir.mkdirs();
                }
                String photoUri = targetDir.getAbsolutePath();
                if (photoUri != null) {
                    photoUri = uniqueFileUri(photoUri, name, extension);
                }
                if (photoUri != null) {
                    fileUri = Uri.parse(photoUri);
                    if (fileUri != null) {
                        photoFile = new File(fileUri.getPath());
                    }
                }
                if (photoFile != null) {    // if the target file could be created, copy the asset photo to it..
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; otherwise it throws, which lands in the catch below and returns
                        // null.
                        final AssetFileDescriptor afd = getResources().getAssets().openFd(photoAssetPath);
                        Gallery136944.copyStream(afd, photoFile);
                        // The media scanner indexes the file asynchronously, so setAsWallpaper
                        // inserts a media-store row itself when its query finds none yet.
                        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);        // generate entry for the image in the photo gallery / media store..
                        sendBroadcast(scanIntent);
                    }
                    catch (final IOException e) {
                        e.printStackTrace();
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;            // return URI for generated file, if any
    }
    
    private String getAssetPath(final int fileIndex) {
        // This prefix matches the adapter's thumbnail path, but the file name comes from the
        // photo_files array, not the index array.
        final String photoDir = "Gallery136944/gallery_769326_707472_136944/";
        String photoPath = "";
        final String[] fileArray = getResources().getStringArray(R.array.Gallery136944_photo_files);
        // fileIndex must lie within the array; an out-of-range index throws, and an empty entry
        // leaves the result as "".
        if (fileArray[fileIndex] != "") {
            photoPath = photoDir + fileArray[fileIndex];
        }
        return photoPath;
    }
    
    // Create a file URI from the specified path, filename and extension, ensuring uniqueness of the new path against existing files,
    // by incrementing a number suffix (starting at 1) appended to the base filename if necessary.
    // Returns Uri string for the unique file.
    private static String uniqueFileUri(final String path, final String filename, final String extension) {
        // For example, if "wallpaper.jpg" and "wallpaper1.jpg" already exist, the loop ends at
        // "wallpaper2.jpg". Each call therefore makes a new file rather than overwriting an older
        // copy.
        String filenameString = filename + extension;
        File testFile = new File(path, filenameString);
        int suffix = 0;
        while (testFile.exists()) {
            suffix++;
            filenameString = filename + suffix + extension;
            testFile = new File(path, filenameString);
        }
        // The path is joined into the string without URI encoding, so the folder name's space
        // stays literal.
        return "file://" + path + File.separator + filenameString;
    }
    
    // copy the assetFile to the outFile, using a buffered reader/writer..
    private static void copyStream(final AssetFileDescriptor afd, final File outFile) throws IOException {
        // Data moves in 8 KB chunks: a 20000-byte asset is read as 8192, 8192 and then 3616 bytes.
        final int BUFF_SIZE = 8192;
        InputStream is = null;
        OutputStream os = null;
        try {
            final byte[] buffer = new byte[BUFF_SIZE];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                // Only count bytes are written, because the final read usually fills the buffer
                // only partly.
                os.write(buffer, 0, count);
            }
        }
        catch (final IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing the BufferedOutputStream flushes its remaining buffered bytes to disk, so
            // the copied file is complete only after this block.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            catch (final IOException e) {
                e.printStackTrace();
                // Close failures are rethrown as well, so copyAssetToPictures also returns null in
                // that case.
                throw e;
            }
        }
    }
    
    /**
     * Set the designated image for use as wallpaper.
     */
    private void setAsWallpaper(final int assetIndex) {
        String assetPath;
        WallpaperManager wpManager;
        if (wallpaperEnabled) {
            // Only old builds without attach-data support take this direct route; every other
            // device goes through the file copy and the "set as" chooser below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceCapabilities.isAttachDataSupported()) {
                assetPath = getAssetPath(assetIndex);
                if (assetPath != "") {
                    // Try-with-resources closes the asset stream once setStream has consumed it,
                    // whether or not it succeeds.
                    try (InputStream is = getResources().getAssets().open(assetPath)) {
                        // Set before setStream because the system's wallpaper-changed broadcast,
                        // which the receiver reacts to, follows a successful set.
                        wallpaperPending = true;
                        wpManager = WallpaperManager.getInstance(this);
                        wpManager.setStream(is);
                        getActivityTitleForAnalytics();
                    }
                    catch (final IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();                        // alert the user that set wallpaper failed
                    }
                }
            }
            else if (wallpaperEnabled) {
                final String photoAssetPath = getAssetPath(assetIndex);
                if (photoAssetPath != "") {
                    // Copies the asset into Pictures as "wallpaper", "wallpaper1" and so on,
                    // keeping the asset's extension.
                    Uri wallpaperUri = copyAssetToPictures(assetIndex, wallpaperEnabled);        // fetch a file URI for the local wallpaper file..
                    if (wallpaperUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();                        // alert the user that the copy failed
                        return;
                    }
                    // The file URI is turned back into an absolute path, because the media-store
                    // DATA column stores plain paths.
                    final File wallpaperFile = new File(wallpaperUri.getPath());
                    final String filename = wallpaperFile.getAbsolutePath();
                    // Cleared so that only a content URI from the media store, never the file URI,
                    // reaches the intent below.
                    wallpaperUri = null;
                    final ContentResolver resolver = getContentResolver();
                    
                    // Looks for an existing media-store row whose DATA equals this path; a hit
                    // gives a URI such as EXTERNAL_CONTENT_URI plus "/" plus the row id.
                    final Cursor mediaCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{BaseColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{
                                    filename}, null);
                    if (mediaCursor != null && mediaCursor.moveToFirst()) {
                        final int imageId = mediaCursor.getInt(mediaCursor.getColumnIndex(BaseColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(imageId));
                    }
                    else {
                        // When the asynchronous scan has not indexed the file yet, a row is
                        // inserted directly so a content URI is still available.
                        if (wallpaperFile.exists()) {
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, filename);
                            wallpaperUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                    }
                    // Closed after either branch, since the cursor is not needed once the URI is
                    // resolved.
                    if (mediaCursor != null) {
                        mediaCursor.close();
                    }
                    // If neither the query nor the insert produced a URI, the method ends without
                    // any message to the user.
                    if (wallpaperUri != null) {                                // offer the image to "set as" handlers via a chooser..
                        final Intent wallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaper.setDataAndType(wallpaperUri, "image/*");
                        wallpaper.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app handles the chooser open the
                        // media-store URI without holding storage permission itself.
                        wallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);    // grant temporary permissions
                        wallpaper.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent intent = Intent.createChooser(wallpaper, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen wallpaper app run in its own task rather than
                        // on top of this gallery.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(intent);
                        }
                        catch (final ActivityNotFoundException e) {
                            // No app could take the chooser intent, so a device-specific fallback
                            // is tried first and, failing that, the asset is streamed straight
                            // into WallpaperManager.
                            if (DeviceCapabilities.hasWallpaperFallback()) {
                                DeviceCapabilities.showWallpaperFallback(this);
                            }
                            else {
                                try {
                                    assetPath = photoAssetPath;
                                    if (assetPath != "") {
                                        try (InputStream is = getResources().getAssets().open(assetPath)) {
                                            // The same direct-set steps as the old-device branch
                                            // above, with the same pending flag and failure toast.
                                            wallpaperPending = true;
                                            wpManager = WallpaperManager.getInstance(this);
                                            wpManager.setStream(is);
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (final IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();                        // alert the user that set wallpaper failed
                                        }
                                    }
                                }
                                catch (final NullPointerException ee) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        // Also called in setAsWallpaper; there its returned title is not used.
        return this.getString(R.string.Gallery136944_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label returned for this photo index screen.
        return "Photo Index";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // The names come from the activity_000_classes string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with this activity and the "material" key.
        return navigationHelper.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu; NO_POSITION means the
        // holder had no position when the menu was built, so the item goes to the superclass.
        final int selectedItemId = item.getItemId();
        boolean valid = true;
        if (selectedItemId != RecyclerView.NO_POSITION)            // fetch results generated by context menu click
        {
            // Group ids match those added in onCreateContextMenu: 1 sets wallpaper and 3 shares;
            // group 2 is accepted and ignored.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        this.requestCode = 2;    // so our callback knows which call generated the result..
                        // Stored before the permission check so that both the immediate path and
                        // the later permission callback use the same position.
                        this.selectedItemId = selectedItemId;
                        final int storagePermission = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Three outcomes: already granted runs setAsWallpaper at once; a needed
                        // rationale shows a dialog first; otherwise the permission is requested
                        // directly.
                        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = this.getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialog, final int which) {
                                        // Only OK requests the permission; Cancel closes the
                                        // dialog and the wallpaper request is dropped.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery136944.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        Gallery136944.this.requestCode);
                                                break;
                                            
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create().show();
                                // Leaves the switch while the dialog is still showing; the menu
                                // click is reported as handled and the work continues only from
                                // the dialog.
                                break;
                            }
                            // No rationale is required, so the permission is requested directly
                            // with the literal 2, the same value as requestCode.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            break;
                        }
                        // Reached only when storage permission was already granted.
                        setAsWallpaper(this.selectedItemId);
                    }
                    break;
                
                case 2:
                    break;
                
                case 3:
                    if (shareEnabled) {
                        // share the designated image, via action_send intents..
                        Intent share = null;
                        if (shareEnabled) {
                            final Intent shareChooserIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is always image/jpeg, whatever the asset's extension.
                            shareChooserIntent.setType("image/jpeg");
                            final String attachmentUriPath = getAssetPath(selectedItemId);
                            if (attachmentUriPath != "") {
                                // Nothing is copied for sharing; the receiving app reads the asset
                                // through this content URI, for example
                                // ".../FileAssetProvider/Gallery136944/gallery_769326_707472_136944/photo1.jpg".
                                shareChooserIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.eltevio.ayatemas.provider.FileAssetProvider/" +
                                        attachmentUriPath));
                                share = Intent.createChooser(shareChooserIntent, getString(R.string.share_using));
                            }
                        }
                        // share stays null when the asset path is empty, and then nothing is
                        // started.
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                
                default:
                    valid = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            valid = super.onContextItemSelected(item);
        }
        // True for the groups handled here; otherwise whatever the superclass returned.
        return valid;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here on every creation, paired with unregisterReceiver in
        // onDestroy, so it lives for the whole activity lifetime.
        final IntentFilter wallpaperFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);    // register intent filter for wallpaper monitoring..
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        if (adTypeId == -1) {
            adTypeId = AppSettings.getAdTypeId(this);
        }
        setToolbarTitle(R.string.Gallery136944_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // On a 1080x1920 portrait screen the base thumbnail is min(360, 640) = 360, giving
            // exactly 3 columns of 360 pixels.
            final int initThumb = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / initThumb;
            final double fractionalColumnCount = (double) display.getWidth() / initThumb;        // round up to nearest integer
            // Rounds the column count up. In landscape 1920x1080 the base is 360 and 1920/360 =
            // 5.33, so 6 columns are used and thumbnailSize becomes 1920/6 = 320.
            if (columnCount < fractionalColumnCount) {
                columnCount = columnCount + 1;
            }
            // Integer division may leave a few pixels across the width unused; for example 1000/3
            // gives 333, leaving 1.
            thumbnailSize = display.getWidth() / columnCount;            // used in adapter to set size of thumbnail
            
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Created only after thumbnailSize is set, because every holder reads that value when
            // it is built.
            adapter = new ThumbnailAdapter(this);
            if (layoutMode == 1) {
                // Spacing is added only for the grid layout; the 4.0F value is passed to
                // GridSpacingDecoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Runs even when the recycler view is absent, so ads load whether or not the gallery could
        // be built.
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; the activity's receiver would otherwise
        // stay registered after destruction.
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCodeHandled, final String permissions[],
                                           final int[] grantResults) {
        // Code 2 is used by both permission-request paths in onContextItemSelected; other codes go
        // to the superclass.
        switch (requestCodeHandled) {
            case 2: {
                // An empty result array, which comes from a cancelled request, or a denial leaves
                // the wallpaper request unfulfilled without any message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedItemId);
                }
            }
            break;
            
            default:
                super.onRequestPermissionsResult(requestCodeHandled, permissions, grantResults);
                break;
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
        // onCreate looks up R.id.recycler and R.id.contentAdLayout, so this layout is where those
        // views are expected.
        setContentView(R.layout.photo_index_main);
    }
}
