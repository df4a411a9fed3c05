/*
 * Shows a grid of bundled photo thumbnails and lets the user open a photo, set it as the wallpaper
 * or share it. PhotoAdapter reads thumbnail names from one string array resource and loads them
 * through ImageCache. Tapping a thumbnail starts the detail activity with its position. A long
 * press builds a context menu whose item id is that position, and onContextItemSelected uses the
 * same position to index a second array of full-size asset files. Setting a wallpaper checks the
 * storage-write permission first and keeps the position in pendingItemId so
 * onRequestPermissionsResult can resume. applyWallpaper then copies the asset into the public
 * Pictures directory and hands a media-store URI to another app, or falls back to
 * WallpaperManager. The broadcast receiver registered in onCreate is removed in onDestroy.
 */
package landator.bathroom.decor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery84032 extends AndromoActivity {

	/**
	 * Shared by every instance of this activity; isParentReachable passes this activity and the
	 * "material" string to it.
	 */
	private static AndromoActivity.ActivityHelper parentPolicy = new AndromoActivity.ActivityHelper();
    /**
     * The value -1 means the theme has not been read yet; onCreate loads it from PreferenceHelper
     * only while it is still -1.
     */
    int themeId = -1;
    private int selectedIndex = -1;
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled(); // Determines whether the wallpaper feature is enabled
    private boolean shareEnabled = true; // Determines whether the image sharing feature is enabled

    // Runtime permission request state
    int permissionRequestCode;
    /**
     * Position of the photo whose wallpaper request is waiting on the permission dialog;
     * onRequestPermissionsResult reads it after a grant.
     */
    private int pendingItemId;

    // Image wallpaper broadcast receiver
    private boolean wallpaperPending = false;
    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();

    // Thumbnail and grid layout
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * onCreate reads this to choose the layout manager, and only the grid value adds the spacing
     * decoration.
     */
    private int layoutType = 1; // 0 = list, 1 = grid
    // Grid layout
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    //---------------------------------------------------------------------------------------------

    /** Exports an image asset in the application package to the external storage of the device */
    private Uri exportImage(int selectedIndex, boolean isWallpaper) {
        File photoFile = null;

        String sourceFileName = getAssetPath(selectedIndex);
        // getAssetPath returns the literal "" for an empty array entry, and that case falls
        // through to return null.
        if(sourceFileName != "") {
	        Uri sourceFileUri = Uri.parse(sourceFileName);
	        if(sourceFileUri != null) {
	        	String lastPathSegment = sourceFileUri.getLastPathSegment();
	        	// Takes the extension including its dot, e.g. "a.png" gives ".png"; ".jpg" if the
	        	// segment has no dot or is null.
	        	String destinationFileExtension = lastPathSegment != null && lastPathSegment.contains(".") ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : ".jpg";
	        	String destinationFileName = "image";
		        // Wallpaper exports are always named "wallpaper" plus the source extension: for an
		        // asset ending in "a.png" the target is wallpaper.png, or wallpaper1.png if that
		        // file already exists.
		        if(isWallpaper) {
		        	destinationFileName = "wallpaper";
		        	if(lastPathSegment != null && !"".equals(lastPathSegment)) {
		        		destinationFileExtension = lastPathSegment.contains(".") ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : ".jpg";
		        	} else {
		        		destinationFileExtension = ".jpg";
		        	}
		        } else {
		        	// Other exports keep the whole last segment as the base name and still append
		        	// the extension from above, so "a.png" becomes "a.png.png".
		        	if(lastPathSegment != null && !"".equals(lastPathSegment)) {
		        		destinationFileName = lastPathSegment;
		        	} else {
		        		destinationFileExtension = ".jpg";
		        	}
		        }
		        File mediaStorageDir;
		    	// From API 8 the platform supplies the public Pictures directory; older builds
		    	// build the same path by hand. Both append the app's own subfolder.
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    		mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
		    	} else {
		    		mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
		    	}
		        // The mkdirs result is not checked. If the folder cannot be made, FileOutputStream
		        // in copyAsset throws and this method returns null.
		        if(!mediaStorageDir.exists()) {
		            mediaStorageDir.mkdirs();
		        }
		        String destinationPath = mediaStorageDir.getAbsolutePath();
		        if(destinationPath != null) {
			        destinationPath = uniqueFileUri(destinationPath, destinationFileName, destinationFileExtension);
		        }
		        Uri imageUri = null;
			    if(destinationPath != null) {
			    	imageUri = Uri.parse(destinationPath);
			    }
		        if(imageUri != null) {
		        	photoFile = new File(imageUri.getPath());
		        }
		        if(photoFile != null) {
			        try {
			        	// openFd works only on assets stored uncompressed in the package. Any
			        	// IOException from it or from the copy makes the method return null.
			        	copyAsset(this.getResources().getAssets().openFd(sourceFileName), photoFile);
		        		// The scan request lets the media store index the new file. applyWallpaper
		        		// then looks the file up by path, and it inserts a row itself if the scan
		        		// has not finished yet.
		        		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
			        } catch (IOException e) {
			            e.printStackTrace();
			            return null;
			        }
		        }
		        // A failed copy returns null above, so the caller never gets a path to a missing
		        // file.
		        return imageUri;
	        }
        }
        return null;
    }

    /** Returns the internal path of the image at specified position */
    private String getAssetPath(int position) {
        // The position must be within the array bounds. An entry "x.jpg" becomes
        // "Gallery84032/gallery_581167_182190_84032/x.jpg", which is a path inside the assets
        // folder.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84032_photo_files);
        String assetPath = (!"".equals(photoFiles[position])) ? ("Gallery84032/gallery_581167_182190_84032/" + photoFiles[position]) : "";
        return assetPath;
    }

    /** Generates a unique filename for the destination file */
    private static String uniqueFileUri(String directoryPath, String baseFileName, String extension) {
        String fileName = baseFileName + extension;
        File mediaOutputFile = new File(directoryPath, fileName);
        int fileIndex = 0;
        while(mediaOutputFile.exists()) {
            fileName = baseFileName + (++fileIndex) + extension;
            mediaOutputFile = new File(directoryPath, fileName);
        }
        return "file://" + directoryPath + File.separator + fileName;
    }

    /** Performs copying of a photo asset to the external storage */
    private static void copyAsset(AssetFileDescriptor assetFd, File destinationFile) throws IOException {
        // Create destination file input and output streams
        InputStream wallpaperInputStream = null;
        OutputStream wallpaperOutputStream = null;
        // Copy wallpaper resource to the device
        try {
            // The AssetFileDescriptor stream reads only this asset's byte range within the
            // package.
            wallpaperInputStream = new BufferedInputStream(assetFd.createInputStream());
            wallpaperOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            // Perform file copy from the internal application package to the external storage
            byte[] dataByteBuffer = new byte[8192];
            int length;
            while ((length = wallpaperInputStream.read(dataByteBuffer)) != -1) {
                wallpaperOutputStream.write(dataByteBuffer, 0, length);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally { // Cleanup operations
            // Closing the buffered output stream flushes its last buffered bytes, so the file is
            // complete only after this step.
            try {
                if(wallpaperInputStream != null) {
                    wallpaperInputStream.close();
                }
                if(wallpaperOutputStream != null) {
                    wallpaperOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /** Sets the wallpaper of the device using the selected image */
    private void applyWallpaper(int selectedIndex) {
        // Takes one of two routes. On Gingerbread and later, or when
        // WallpaperSupport.isSupported() is true, it exports the image, resolves a media-store
        // content URI and offers a "set as" chooser. Otherwise it streams the asset straight into
        // WallpaperManager.
        InputStream wallpaperInputStream;
        if(wallpaperEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
            		WallpaperSupport.isSupported()) {
                if(wallpaperEnabled) {
	                String assetPath = getAssetPath(selectedIndex);
	                if(assetPath != "") {
	                	// wallpaperEnabled is true on this branch, so the export is named
	                	// wallpaper.<ext>.
	                	Uri imageUri = exportImage(selectedIndex, wallpaperEnabled);
			            // exportImage returns null when the asset path is empty or cannot be
			            // parsed, or when the copy fails.
			            if(imageUri == null) {
			                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			                return;
			            }
			            File photoFile = new File(imageUri.getPath());
			            String photoFilePath = photoFile.getAbsolutePath();
			            ContentResolver cr = getContentResolver();
			            // Looks up the media-store _ID of the row whose DATA column equals the
			            // exported file's absolute path.
			            String[] projection = new String[]{ Images.Media._ID };
			            String selection = Images.Media.DATA + "=? ";
			            String[] selectionArgs = new String[] { photoFilePath };
			            Cursor photoFileCursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
			            Uri photoFileContentUri = null;
			            if(photoFileCursor != null && photoFileCursor.moveToFirst()) {
			            	int photoFileId = photoFileCursor.getInt(photoFileCursor.getColumnIndex(Images.Media._ID));
			            	photoFileContentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoFileId));
			            } else if(photoFile.exists()) {
			            	// The scan started by exportImage may not have indexed the file yet,
			            	// so a row holding only its path is inserted to obtain a content URI.
			            	// If the file is missing the URI stays null and nothing is launched.
			            	ContentValues values = new ContentValues();
			            	values.put(Images.Media.DATA, photoFilePath);
			            	photoFileContentUri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			            }
			            if(photoFileCursor != null) {
			            	photoFileCursor.close();
			            }
			            if(photoFileContentUri != null) {
			            	// ACTION_ATTACH_DATA with an image type lets the user pick an app that
			            	// sets the image as wallpaper or on a contact. The extra repeats the
			            	// MIME type for receivers that read it from there.
			            	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			        		intent.setDataAndType(photoFileContentUri, "image/*");
			        		intent.putExtra("mimeType", "image/*");
			        		Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			        		// NEW_TASK lets the chosen app start in its own task.
			        		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    try {
		                    	startActivity(chooserIntent);
		                    } catch(ActivityNotFoundException e) {
		                        // When no activity can handle the chooser, the WallpaperSupport
		                        // fallback is shown if one exists. Otherwise the raw asset is
		                        // written straight to the wallpaper.
		                        if(WallpaperSupport.hasFallback()) {
		                            WallpaperSupport.showFallback(this);
		                        } else {
		                            try {
				                        if(assetPath != "") {
					                        try {
					                            // The flag is set before setStream so the change
					                            // broadcast that follows finds it set and shows the
					                            // success toast.
					                            wallpaperPending = true;
					                            wallpaperInputStream = getResources().getAssets().open(assetPath);
					                            try {
						                            WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
					                            } finally {
						                            wallpaperInputStream.close();
					                            }
					                        } catch (IOException err) {
					                            wallpaperPending = false;
					                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					                        }
				                        }
		                            } catch(NullPointerException e2) { }
		                        }
		                    }
			            }
	                }
                }
            } else {
                // This route does not export and does not check any permission; it reads the asset
                // directly from the package.
                String assetPath = getAssetPath(selectedIndex);
                if(assetPath != "") {
                    try {
                        wallpaperPending = true;
                        wallpaperInputStream = getResources().getAssets().open(assetPath);
                        try {
	                        WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
                        } finally {
                            wallpaperInputStream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /** Looks up the array of parent activities for this activity */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /** Determines whether the parent item of this class is reachable for Up navigation */
    @Override
    protected boolean isParentReachable() {
        return parentPolicy.isParentReachable(this, "material");
    }

    /** Determines whether this activity is a detail view. */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** Provides the type of this activity for analytics tracking */
    @Override
    protected String getActivityTypeForAnalytics() {
        // This label is reported to analytics for this screen.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //---------------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listen for the ACTION_WALLPAPER_CHANGED broadcast
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver must be registered before any wallpaper can be applied from this screen, or
        // the success toast would be missed.
        registerReceiver(wallpaperChangedReceiver, filter);
        // Read the saved theme id
        if(themeId == -1) {
            themeId = PreferenceHelper.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery84032_activity_title);
	    // Set up a list activity for the grid
	    recyclerView = findViewById(R.id.recycler);
	    if(recyclerView != null) {
            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Aims for about a third of the shorter side. On a 1080x1920 display min(360, 640) is
            // 360, which gives 3 columns of 360. On 1920x1080 the same 360 gives 1920/360 = 5,
            // rounded up to 6 because 5.33 > 5, and then 1920/6 = 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = ((display.getWidth() / thumbnailSize));
            // Rounding the column count up and then dividing the width by it keeps spanCount ×
            // thumbnailSize no wider than the display.
            if(spanCount < (double)display.getWidth() / thumbnailSize) { spanCount++; }
            thumbnailSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default: layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is created only after thumbnailSize is final, because its view holders
            // size themselves from it.
            adapter = new PhotoAdapter(this);
            if(layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
	    }
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The ad is placed into the contentAdLayout container found in this screen's layout.
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 sets the wallpaper, 2 does nothing and 3 shares. Any other group, or
        // a position of -1 (RecyclerView.NO_POSITION), goes to the superclass.
        int index;
        String assetPath;
        boolean isHandled = true;
	    index = item.getItemId();
        if(index != -1) {
            switch (item.getGroupId()) {
                case 1:
					if(wallpaperEnabled) {
						boolean needsPermission = false;
						int permCode = 2;
						// Request code 2 is kept in the field so the dialog listener can use it
						// later, and onRequestPermissionsResult matches the same value.
						permissionRequestCode = permCode;
						pendingItemId = index;
						// When write access is already granted, needsPermission stays false and
						// the wallpaper is applied at once below.
						if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							needsPermission = true;
							// When the system advises a rationale, a dialog explains the request
							// and only OK triggers it; Cancel drops the request.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@TargetApi(23)
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery84032.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener)
										.create()
										.show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permCode);
							}
						}
						// When permission was requested, the work resumes in
						// onRequestPermissionsResult using pendingItemId.
						if(!needsPermission) { applyWallpaper(pendingItemId); }
					}
                    break;
                case 2:
                    break;
                case 3:
					if(shareEnabled) {
						Intent shareIntent;
						boolean isIntentSet = shareEnabled;
						if(isIntentSet) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							// The share is always labelled JPEG, whatever the asset's real
							// extension.
							shareIntent.setType("image/jpeg");
							assetPath = getAssetPath(index);
							if(assetPath != "") {
								// The asset is shared through a content URI built from the app's
								// provider authority and the asset path, so it is not first copied
								// to storage here.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + assetPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						} else {
							shareIntent = null;
						}
						if(shareIntent != null) {
							startActivity(shareIntent);
						}
					}
                    break;
                default:
                    isHandled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
    }

    /** Handles the results of runtime permission checks */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array, as when the request is interrupted, or a denial leaves
                // the wallpaper unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                }
                return;
            }
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults); break;
        }
    }

    //---------------------------------------------------------------------------------------------

    /** Handles displaying the photo index image thumbnail grid */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        int photoArrayId = 0;
        Resources resources;
        String[] photoFiles;
        private ImageCache imageLoader = null;
        private Context context;

        //=============================================================================================
        // Class constructor
        //=============================================================================================
        public PhotoAdapter(Context context) {
            super();
            resources = getResources();
            // Thumbnails come from this index array, while full-size assets come from the
            // photo_files array in getAssetPath; both are indexed by the same adapter position.
            photoArrayId = R.array.Gallery84032_photo_index_files;
            photoFiles = resources.getStringArray(photoArrayId);
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
        }

        //=============================================================================================
        // Class methods
        //=============================================================================================
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /** Handles binding views to the recycler list */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            if(photoHolder != null && photoHolder.thumbnail != null) {
                // The view is tagged with the asset name before the load request. When the cache
                // already holds the drawable, it is set at once and the tag is cleared.
                String name = "Gallery84032/gallery_581167_182190_84032/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, name);
                photoHolder.thumbnail.setTag(name);
                BitmapDrawable cachedDrawable = imageLoader.load(name, task);
                if(cachedDrawable != null) {
                    photoHolder.thumbnail.setImageDrawable(cachedDrawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        /** Creates the view holder for a grid entry */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The entry is inflated against the parent for correct layout params but not attached;
            // RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }

        //---------------------------------------------------------------------------------------------
        // Subclasses
        //---------------------------------------------------------------------------------------------

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            //=============================================================================================
            // Class constructor
            //=============================================================================================
            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context menu is offered only when at least one of its actions is enabled.
                if(wallpaperEnabled || shareEnabled) itemView.setOnCreateContextMenuListener(this);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Every entry becomes a square of the size computed in onCreate, so the
                    // columns fill the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            //=============================================================================================
            // Class methods
            //=============================================================================================
            @Override
            public final void onClick(View view) {
                int position = getAdapterPosition();
                try {
                    // The detail activity is looked up by name at run time; if the class cannot be
                    // found, the tap does nothing.
                    Class<?> clazz = Class.forName("landator.bathroom.decor.Gallery84032_Content");
                    Intent launchIntent = new Intent(Gallery84032.this, clazz);
                    // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
                    // another one, and it receives the tapped position in "index_position".
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery84032.this, launchIntent);
                } catch (ClassNotFoundException e) {
                }
            }

            /** Handles creating the photo entry context menu */
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The group ids 1 and 3 and the position used as the item id are what
                // onContextItemSelected reads back.
                int index = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				if(wallpaperEnabled) { contextMenu.add(1, index, 0, R.string.photo_context_menu_wallpaper); }
	    		if(shareEnabled) { contextMenu.add(3, index, 0, R.string.photo_context_menu_share); }
	    	}
        }
    }

    /** Confirms a pending wallpaper change once the system reports it */
    private final class WallpaperReceiver extends BroadcastReceiver {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
    		// Any wallpaper change broadcast arriving while a direct set is pending triggers the
    		// toast, and the flag is cleared so it shows only once.
    		if((wallpaperPending)) {
    			Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    			wallpaperPending = false;
    		}
    	}
    }
    
}
