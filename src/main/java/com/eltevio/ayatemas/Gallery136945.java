/*
 * Shows a grid of image thumbnails from the app's bundled assets and lets the user open a detail
 * screen or long-press a photo to set it as wallpaper or share it. onCreate sizes the thumbnails
 * from the display, builds the grid and the PhotoAdapter, and registers the receiver for wallpaper
 * changes. The wallpaper route runs from onContextItemSelected through the storage-permission
 * check to setAsWallpaper. setAsWallpaper copies the asset into public Pictures storage with
 * exportAssetToUri, resolves a MediaStore Uri, and offers an ACTION_ATTACH_DATA chooser, with a
 * direct WallpaperManager write as a fallback. selectedPosition carries the chosen photo across
 * the permission request, and wallpaperPending ties the direct writes to the success toast in
 * WallpaperReceiver.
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

public class Gallery136945 extends AndromoActivity {
	/**
	 * -1 means not yet read; onCreate fills it from AppSettings only while it still holds -1.
	 */
	int adTypeId = -1;

	/**
	 * One static checker serves every instance; isParentReachable queries it with the key
	 * "material".
	 */
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

	/**
	 * Set to 2 just before the rationale dialog is built, so the dialog's delayed request uses the
	 * same code as the direct request and both reach case 2 of onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Holds the chosen adapter position across the asynchronous permission request, because the
	 * permission result callback carries no position of its own.
	 */
	private int selectedPosition;
	private int lastIndex = -1;

	/**
	 * Read once when the activity is constructed; it decides whether the context menu offers a
	 * wallpaper item and whether setAsWallpaper does anything.
	 */
	private boolean wallpaperEnabled = (!FeatureFlags.isWallpaperDisabled());
	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager.setStream and cleared on IOException or when the
	 * receiver reports; the chooser route never sets it.
	 */
	private boolean wallpaperPending = false;
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Stays 0 until onCreate computes it, and view holders read it for their square layout params,
	 * so the adapter must be created after that computation.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 and any other value give a vertical list.
	 */
	private int layoutType = 1;

	/**
	 * Item count and thumbnail paths come from the index file array, while export and sharing go
	 * through getAssetPath and its separate array, both indexed by the same adapter position.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        int fileArrayId = R.array.Gallery136945_photo_index_files;
        /**
         * These initializers run before the constructor body, so fileNames is loaded from the
         * activity's resources as soon as the adapter is created.
         */
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(fileArrayId);
        private Context context;
	    private final LayoutInflater inflater;

        /**
         * A tap opens the content screen for the position, and a long press builds the
         * wallpaper/share menu.
         */
        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            public ThumbnailViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The menu listener is attached only when at least one item would be added, so an
                // empty menu is never shown.
                if (wallpaperEnabled || shareEnabled) {
                	view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                	// Every thumbnail is a fixed square of the size computed in onCreate.
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                // Can be NO_POSITION (-1) while the holder is being rebound; it is passed on
                // unchanged.
                int index = getAdapterPosition();
                try {
                	// The target activity is resolved by name at runtime; if the class is absent,
                	// the exception is swallowed and the tap does nothing.
                	Class<?> contentClass = Class.forName("com.eltevio.ayatemas.Gallery136945_Content");
                	Intent intent = new Intent(Gallery136945.this, contentClass);
                	// If the content activity already exists in this task, it is brought forward
                	// and the activities above it are finished instead of a new copy being
                	// stacked.
                	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	intent.putExtra("index_position", index);
                	ContentLauncher.launch(Gallery136945.this, intent);
                } catch (ClassNotFoundException ex) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();
                // Set title of the ContextMenu
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Add menu items to the ContextMenu, grouped by sections
                if (wallpaperEnabled) {
                    // The item id carries the adapter position and the group id the action (1
                    // wallpaper, 3 share); onContextItemSelected decodes both.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

            ImageView thumbnail = null;
        }

        public PhotoAdapter(Context context) {
	        this.context = context;
	        this.inflater = LayoutInflater.from(context);
	        imageCache = ImageCache.getInstance(context);
        }

	    @Override
	    public final int getItemCount() {
	        return fileNames.length;
	    }

	    @Override
	    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		    ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
		    if ((thumbnailViewHolder != null) && (thumbnailViewHolder.thumbnail != null)) {
		    	// The asset-relative path doubles as the cache key and as the view's tag.
		    	String filePath = "Gallery136945/gallery_769326_707472_136945/" + fileNames[position];
		    	ImageLoadCallback callback = new ImageLoadCallback(thumbnailViewHolder.thumbnail, filePath);
		    	// The tag is set before the lookup and cleared on a direct cache hit, so it stays
		    	// set only while no drawable has been returned for that path.
		    	thumbnailViewHolder.thumbnail.setTag(filePath);
		    	// Try to fetch thumbnail from cache
		    	BitmapDrawable thumbnail = imageCache.getDrawable(filePath, callback);
		    	// On a miss, the recycled view keeps whatever drawable it had until the callback
		    	// supplies the image.
		    	if (thumbnail != null) {
				    thumbnailViewHolder.thumbnail.setImageDrawable(thumbnail);
				    thumbnailViewHolder.thumbnail.setTag(null);
		    	}
		    }
	    }

	    @Override
	    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    	// Inflated against the parent for its layout params but not attached, since the
	    	// RecyclerView attaches item views itself.
	    	View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailViewHolder(convertView);
	    }

	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

    private Uri exportAssetToUri(int index, boolean forWallpaper) {
		Uri exportTarget = null;
		String assetPath = getAssetPath(index);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. ".png" from "a.b.png".
				String extension = filename.substring(filename.lastIndexOf("."));

		    	// Wallpaper exports take the base name "wallpaper" with the asset's extension, so
		    	// "photo.png" becomes wallpaper.png, or wallpaper1.png if that file exists.
		    	if (forWallpaper) {
			    	if ((filename != null) && (!"".equals(filename))) {
			    		extension = filename.substring(filename.lastIndexOf("."));
			    		filename = "wallpaper";
			    	} else {
			    		filename = "wallpaper";
			    		extension = ".jpg";
			    	}
		    	} else {
			    	if ((filename == null) || ("".equals(filename))) {
			    		filename = "image";
			    		extension = ".jpg";
			    	}
		    	}
		    	
		    	File saveDir;
		    						    						  
	            // API 8 and up use the public Pictures directory call; older releases build the
	            // same folder path under the storage root.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {  
			    	saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "ayat emas");
	            }  
	            else {  
			    	saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "ayat emas");
	            }  
	            // Creates the whole folder chain on first export.
	            if (!saveDir.exists()) {
		            saveDir.mkdirs();
	            }

	            String targetFile = null;
	            String saveDirPath = saveDir.getAbsolutePath();
		    	if (saveDirPath != null) {
		    		targetFile = uniqueFilePath(saveDirPath, filename, extension);
		    	}
		    	if (targetFile != null) {
		    		exportTarget = Uri.parse(targetFile);
		    	}
		    	File outFile = null;
		    	if (exportTarget != null) {
		    		outFile = new File(exportTarget.getPath());
		    	}
		    	if (outFile != null) {
					try {
			    		AssetFileDescriptor assetfd = getResources().getAssets().openFd(assetPath);
			    		copyAssetToFile(assetfd, outFile);
						// Asks the media scanner to index the new file so gallery apps and
						// MediaStore can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportTarget));
					} catch (IOException ex) {
						ex.printStackTrace();
						exportTarget = null;
					}
		    	}
			}
		}
		// Null when the copy threw, so setAsWallpaper offers no partial file.
		return exportTarget;
    }

    /**
     * Maps a position through the photo file array to a path under the gallery asset folder; an
     * empty name yields "", which every caller checks.
     */
    private String getAssetPath(int index) {
        String[] fileNames = getResources().getStringArray(R.array.Gallery136945_photo_files);
    	String fileName = fileNames[index];
		String assetPath = "";
		if (fileName != "") {
			assetPath = "Gallery136945/gallery_769326_707472_136945" + "/" + fileName;
		}
		return assetPath;
	}

    // Appends a counter to the file name until no file of that name exists in dir
    private static String uniqueFilePath(String dir, String file, String ext) {
    	String fileName = file + ext;
    	File newFile = new File(dir, fileName);
    	// With file "wallpaper" and ext ".jpg", it tries wallpaper.jpg, then wallpaper1.jpg,
    	// wallpaper2.jpg and so on, and the first free name wins.
    	for (int i = 0; newFile.exists(); newFile = new File(dir, fileName)) {
    	    fileName = file + (++i) + ext;
    	}
    	return "file://" + dir + File.separator + fileName;
    }

    /**
     * Streams the asset in 8 KB chunks, logging and rethrowing any IOException so exportAssetToUri
     * can report failure; closing the buffered output also flushes its last bytes.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetFile) throws IOException {

    	 BufferedInputStream in = null;
    	 BufferedOutputStream out = null;
		 try  {
    	     byte[] buf = new byte[8192];
    	     in = new BufferedInputStream(assetFile.createInputStream());
    	     out = new BufferedOutputStream(new FileOutputStream(targetFile));

			 int len = 0;
    	     // read returns -1 at end of stream and may return fewer than 8192 bytes, so only len
    	     // bytes are written on each pass.
    	     while ((len = in.read(buf)) != -1) {
    	         out.write(buf, 0, len);
    	     }
    	 } catch (IOException ex) {
    		 ex.printStackTrace();
    		 throw ex;
		 } finally {
    	     try {
	    		 if (in != null) {
	    			 in.close(); 
	    		 }
	    		 if (out != null) {
	    			 out.close(); 
	    		 }
    	     }
    	     catch (IOException ex) {
    		     ex.printStackTrace();
    		     throw ex;
    	     }
    	 }
    }

    /**
     * On API 9+ or when attach-data is supported, exports the file, resolves a MediaStore content
     * Uri and lets the user pick an app through a chooser. Older devices write the asset straight
     * to WallpaperManager with no export.
     */
    private void setAsWallpaper(int index) {

        if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || (DeviceCapabilities.isAttachDataSupported())) {

				if (wallpaperEnabled) {
					String wallpaperAssetPath = getAssetPath(index);
					if (wallpaperAssetPath != "") {
						Uri exportUri = exportAssetToUri(index, wallpaperEnabled);
						// Export failed, so the user sees a toast and nothing further runs.
						if (exportUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						Uri targetUri = null;
						File file = new File(exportUri.getPath());
						String filename = file.getAbsolutePath();

						// check if media store already contains file path
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.Media._ID},
								MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[]{filename}, null);

						// The query looks for a row whose DATA column equals the absolute path; a
						// hit reuses its _ID as .../images/media/<id>. On a miss, a row holding
						// only DATA is inserted if the file exists, giving other apps a content
						// Uri.
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.MediaColumns._ID));
							targetUri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, filename);
							targetUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// The cursor is closed whichever branch produced targetUri.
						if (cursor != null) {
							cursor.close();
						}
						if (targetUri != null) {
							// let the receiving app read and write the image
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(targetUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The chooser's target app gets read and write access to the content
							// Uri for this request.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent attachChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// Both routes are reached only on ActivityNotFoundException: a
							// device-specific fallback if one exists, otherwise a direct stream of
							// the asset into WallpaperManager.
							attachChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(attachChooser);
							} catch (ActivityNotFoundException ex) {
								if (DeviceCapabilities.hasWallpaperFallback()) {
									DeviceCapabilities.showWallpaperFallback(this);
								} else {
									try {
										if (wallpaperAssetPath != "") {
											try (InputStream is = getResources().getAssets().open(wallpaperAssetPath)) {
												// The flag is set before setStream so the
												// wallpaper-changed broadcast, delivered on the main
												// thread after this method returns, finds it set; an
												// IOException clears it and shows the failure toast
												// instead.
												wallpaperPending = true;
												WallpaperManager manager = WallpaperManager.getInstance(this);
												manager.setStream(is);
												getActivityTitleForAnalytics();
											} catch (IOException ex2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ex2) {
									}
								}
							}
						}
					}
				}
			} else {
				// Pre-Gingerbread devices without attach support skip export and MediaStore and
				// set the wallpaper straight from the asset stream.
				String wallpaperAssetPath = getAssetPath(index);
				if (wallpaperAssetPath != "") {
					try (InputStream is = getResources().getAssets().open(wallpaperAssetPath)) {
						wallpaperPending = true;
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(is);
						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
    }

    @Override
	protected void setContentView() {
	    // onCreate looks up R.id.recycler and R.id.contentAdLayout in this layout.
	    setContentView(R.layout.photo_index_main);
    }

    @Override
	protected boolean getHandleCustomWindowColor() {
    	return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo Index";
    }

    @Override
	protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery136945_activity_title);
    }

    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    protected boolean isParentReachable() {
    	return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
    	// Candidate parent activity class names come from this resource array.
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}

    @Override 
    public boolean onContextItemSelected(MenuItem item) {

        // The group id selects the action and the item id is the adapter position, both set in
        // onCreateContextMenu.
        int groupId = item.getGroupId(); 
        int index = item.getItemId();
        // A menu built while the holder had no position carries -1 and is left to the superclass.
        if (index != RecyclerView.NO_POSITION) { 
            switch (groupId) { 
	        	case 1: {

	        		if (wallpaperEnabled) {
						permissionRequestCode = 2;
						// Stored before any asynchronous branch so every path below acts on the
						// same photo.
						this.selectedPosition = index;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// True when the user has already denied the permission once; the
							// dialog explains why before asking again.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											// Only positive asks for the permission; negative
											// leaves the request unsent.
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery136945.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;

										}
									}
								};
								String message = getString(R.string.file_save_permission_request);
								AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
								alertBuilder.setMessage(message)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener);
								alertBuilder.create().show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						} else {
							// Permission already granted, so the wallpaper is set right away.
							setAsWallpaper(this.selectedPosition);
						}
					}
					break;
				}
	        	// onCreateContextMenu never adds group 2; this case only consumes the selection.
	        	case 2: {
	        		break;
	        	}
	        	case 3: {

	        		if (shareEnabled) {
		        		Intent shareIntent = null;
		        		if (shareEnabled) {
		        			shareIntent = new Intent(Intent.ACTION_SEND);
		            		shareIntent.setType("image/jpeg");
		        			
		        			String assetPath = getAssetPath(index);
		        			// The stream Uri is the provider authority followed by the
		        			// asset-relative path, e.g.
		        			// .../FileAssetProvider/Gallery136945/gallery_769326_707472_136945/name.jpg,
		        			// so the image is shared by reference with no copy to storage.
		        			if (assetPath != "") {
		        				// share using custom URI provider
		        				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.eltevio.ayatemas.provider.FileAssetProvider" + "/" + assetPath));
		            			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		        			} else {
		        				// An empty asset path leaves no intent, so nothing is started.
		        				shareIntent = null;
		        			}
		        		}
		        		if (shareIntent != null) {
			        		this.startActivity(shareIntent);
		        		}
	        		}
	        		break;
	        	}
	        	default: {
	        		return super.onContextItemSelected(item);
	        	}
        	}
        } else {
            return super.onContextItemSelected(item);
        }
        // Reached only for groups 1, 2 and 3, marking the selection as handled.
        return true;
    }

    @Override
	public void onBackPressed() {
        super.onBackPressed();
    }

	@Override 
    protected void onPause() {
	    super.onPause();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the top of onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both request sites use code 2.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the position saved before the request, since the callback does not
					// carry it.
					setAsWallpaper(this.selectedPosition);
                }
                return;
            }
            default: {
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Register for system wallpaper change events
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any layout work, so the receiver exists for every wallpaper attempt
		// made on this screen.
		registerReceiver(wallpaperReceiver, filter);

        if (adTypeId == -1) {
            adTypeId = AppSettings.getAdTypeId(this);
        }
		setToolbarTitle(R.string.Gallery136945_activity_title);

		recyclerView = findViewById(R.id.recycler);

		// Load index grid, set number of thumbnails per row
		if (recyclerView != null) {
			// Example 1000x1800: min(333,600)=333; 1000/333=3 and 3 < 3.003, so 4 columns and a
			// size of 1000/4=250. Example 1080x1920: 360, exactly 3 columns, size stays 360.
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Start with a thumbnail size of a third of the smaller screen dimension
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// calculate the number of columns that will fit with this thumbnail size
			columnCount = display.getWidth() / thumbnailSize;
			// calculate if the maximal possible number of columns may not fill
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				// increase the number of columns to fill the screen size as good as possible
				columnCount += 1;
			}
			// use next number of columns to adjust thumbnail size to best possible fit
			thumbnailSize = display.getWidth() / columnCount;
			// Item size is constant
			recyclerView.setHasFixedSize(true);
			// Set up the relevant layout manager
			switch (layoutType) {
				// layoutType is fixed at 1 by its initializer, so the grid branch with columnCount
				// is taken.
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
			// specify an adapter
			adapter = new PhotoAdapter(this);
			// Add spacing for grid layouts
			if (layoutType == 1) {
				// Spacing of 4.0F between grid cells.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

	    // Ad integration: Find container view & load ad
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
    }

	/**
	 * Shows the success toast once per direct setStream attempt, then clears the flag. Any
	 * wallpaper change, including one made by another app, counts while the flag is set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
        @Override 
        public final void onReceive(Context context, Intent intent) { 
        	if (wallpaperPending) {
	        	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	        	wallpaperPending = false;
        	}
          }
       }
}
