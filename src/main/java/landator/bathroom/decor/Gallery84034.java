package landator.bathroom.decor;

import android.app.AlertDialog;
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

public class Gallery84034 extends AndromoActivity {
	// Used to check whether the parent activity is reachable
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
	
	// Photo adapter
	PhotoAdapter adapter;
	
	// Visual theme id, resolved in onCreate
	int themeId = -1;
	
	// Thumbnail index position
	private int savedIndex = -1;
	
	// Wallpaper support
	private boolean wallpaperEnabled =  !FeatureFlags.isWallpaperDisabled();
	
	// Sharing support
	private boolean shareEnabled = true;
    
    // Set wallpaper support
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Export photo index from packaged assets folder to SDCard storage
     *
     * @param photoIndex 0-based index of the photo in the Gallery84034_photo_files string array
     * @param isWallpaper when true the exported file is named "wallpaper"
     */
    private Uri exportPhotoToStorage(int photoIndex, boolean isWallpaper)
    {
        //
        // Build the path of the photo asset
        //
        String assetPath = getPhotoAssetPath(photoIndex);

        //
        // A valid source file? Build a dest file..
        //
        if (assetPath != "")
        {
            Uri source = Uri.parse(assetPath);
        	if(source != null)
        	{
	            // Parse the name, and ext out of the source.
	        	String name = source.getLastPathSegment();
	        	// The extension keeps its leading dot, so "a.png" gives ".png". A null name or one
	        	// without a dot gives ".jpg".
	        	String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";
	
	            // A wallpaper export is always named "wallpaper" plus the asset's extension.
	            // uniqueFileUri then adds a counter if that name is taken.
	            if(isWallpaper)
	            {
	            	if(name != null && !"".equals(name))
	            	{
	            		ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";
	            		name = "wallpaper";
	            	}
	            	else
	            	{
	            		// no file name, so use a default procedure
	            		name = "wallpaper";
	            		ext = ".jpg";
	            	}
	            }
	            else
	            {
	            	// With no usable name from the asset path, the file is saved as "image.jpg",
	            	// or as a numbered variant of it.
	            	if(name == null || "".equals(name))
	            	{
	            		// no file name, so use a default procedure
	            		name = "image";
	            		ext = ".jpg";
	            	}
	            }
	
	            // Build the destination directory
	            File outputDir;
	        	// Below API 8 the public Pictures directory is built by hand under the external
	        	// storage root. Both branches end in a "Bathroom Decor" folder.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
	        	{
	        		outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
	        	}
	        	else
	        	{
	        		outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
	        	}
	        	
	            // Make sure the destination dir exists
	        	if(!outputDir.exists())
	        	{
	        		// The return value of mkdirs is not checked. If the folder can't be made, the
	        		// copy below fails with an IOException.
	        		outputDir.mkdirs();
	        	}
	        	
	        	String destFilePath = outputDir.getAbsolutePath();
	        	
	        	// Find a unique filename
	        	if(destFilePath != null)
	        		destFilePath = uniqueFileUri(destFilePath, name, ext);

	        	Uri dest = null;
	        	File destFile = null;
	        	if(destFilePath != null)
	        	{
	            	dest = Uri.parse(destFilePath);
	            	if(dest != null)
	            	{
	            		destFile = new File(dest.getPath());
	            	}
	            }
	            
	            // Write the asset out to the SDcard
	            if(destFile != null)
	            {
	            	try
	                {
	            		// openFd works only on assets stored uncompressed in the package.
	            		AssetFileDescriptor photoAssetFd = getResources().getAssets().openFd(assetPath);
	            		copyAssetToFile(photoAssetFd, destFile);
	                
	            		// Ask the media scanner to pick up the asset.
	            		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
	            		// The scan broadcast makes the new file visible to the gallery and the
	            		// media provider.
	            		sendBroadcast(intent);

	            		return dest;
	                }
	                catch (IOException e)
	                {
	                	// Failed to copy the asset to the destination file.
	                	e.printStackTrace();
	                	return null;
	                }
	            }
	            // return the destination uri
	            return dest;
            }
        }
        
        // Returned when the asset path is empty or the copy fails. Callers have to cope with null.
        return null;
    }
    
    //
    // Utility - get the path of the photo in the asset folder
    //
    private String getPhotoAssetPath(int photoIndex)
    {
        Resources resources = getResources();
        String photoFiles[] = resources.getStringArray(R.array.Gallery84034_photo_files);
        
        // photoIndex must lie within the photo_files array, or this throws. An empty entry gives
        // the "" literal, which callers check for by identity.
        if(!"".equals(photoFiles[photoIndex]))
        	return "Gallery84034/gallery_581167_182190_84034/" + photoFiles[photoIndex];
        	
        return "";
    }

	//
	// Utility - retrieve a unique file Uri
	//
	private static String uniqueFileUri(String outputDirPath, String name, String ext)
	{
		// Tries "name.ext" first, then "name1.ext", "name2.ext" and so on until no file by that
		// name exists. For example, if wallpaper.jpg exists the result is wallpaper1.jpg.
		int uniqueCount = 0;
		String uniqueName = name + ext;
		File file = new  File(outputDirPath, uniqueName);
		while(file.exists())
		{
			++uniqueCount;
			uniqueName = name + uniqueCount + ext;
        	file = new  File(outputDirPath, uniqueName);
    	}
		
		return "file://" + outputDirPath + File.separator + uniqueName;
	}

	//
	// Utility function to copy an asset to a destination file
	//
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException
	{
		BufferedInputStream inputStream = null;
	    BufferedOutputStream outputStream = null;

	    try
	    {
	    	// Copies in 8 KB chunks until read returns -1 at the end of the stream.
	    	byte[] buffer = new byte[8192];
	        inputStream  = new BufferedInputStream(assetFileDescriptor.createInputStream());
	        outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

	        int bytesRead = 0;
	        while((bytesRead = inputStream.read(buffer)) != -1)
	        	outputStream.write(buffer, 0, bytesRead);    	 	
	    }
	    catch (IOException exception)
	    {
	        exception.printStackTrace();
	        throw exception;
	    }
	    finally
	    {
	    	// Both streams are closed even when the copy throws. A failure while closing is
	    	// rethrown after its stack trace is printed.
	    	try
	    	{
		        if(inputStream  != null)
		        	inputStream.close();  	
		
		        if(outputStream != null)
		        	outputStream.close();

	        }
	        catch (IOException exception)
	        {
	            exception.printStackTrace();
	            throw exception;
	        }
	    }
	}


	//
	// Sets the selected photo as the home screen wallpaper.
	// Below API level 9 (unless setting it directly is blocked) the wallpaper is set from the asset;
	// otherwise the photo is exported and offered to a "set as" chooser.
	//
	private void applyWallpaper(int photoIndex)
	{
		Uri contentUri = null;

		if(wallpaperEnabled)
		{
			// Below API 9, unless direct setting is blocked, the asset stream goes straight to
			// WallpaperManager with no export and no chooser.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported())
			{
				String assetPath = getPhotoAssetPath(photoIndex);
				if(assetPath != "")
				{
					try
					{
						// The flag is raised before setStream, so the wallpaper-changed receiver
						// shows its toast only for a change made here. It is cleared again on
						// failure.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(assetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally
						{
							is.close();
						}
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(wallpaperEnabled)
			{
				String assetPath = getPhotoAssetPath(photoIndex);
				if(assetPath != "")
				{
					// Export a copy so it can be referenced through the media provider
					Uri exportedUri = exportPhotoToStorage(photoIndex, wallpaperEnabled);
					// exportPhotoToStorage returns null when the copy fails.
					if(exportedUri == null)
					{
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File exportedFile = new File(exportedUri.getPath());
					String filePath = exportedFile.getAbsolutePath();

					// First try to find the content path, else register the file
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { 
							MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[] {filePath}, null);
					if(c != null && c.moveToFirst())
					{
						int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if(exportedFile.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if(c != null)
					{
						c.close();
					}

					if(contentUri != null)
					{
						// ACTION_ATTACH_DATA with an image content Uri lists the apps that can use
						// the image, wallpaper pickers among them.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");

						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chooser start in its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

						try
						{
							startActivity(chooser);
						}
						catch(ActivityNotFoundException e)
						{
							if(WallpaperSupport.hasFallback())
							{
								// If we have a wallpaper chooser use it
								WallpaperSupport.showFallback(this);
							}
							else
							{
								// No wallpaper chooser on the device, so just do it ourself
								try
								{
									if(assetPath != "")
									{
										try
										{
											wallpaperPending = true;
											InputStream is = getResources().getAssets().open(assetPath);
											try
											{
												WallpaperManager.getInstance(this).setStream(is);
											}
											finally
											{
												is.close();
											}
										}
										catch (IOException e2)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException exception)
								{
								}
							}
						}
					}
				}
			}
		}
    }
	
	int permissionRequestCode;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 2 is the request code used in onContextItemSelected. Other codes go to the
		// superclass.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// pendingItemId holds the photo index chosen before the permission dialog. Its
				// wallpaper is applied only if the first permission was granted.
				applyWallpaper(pendingItemId);
			}
			return;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
	}

    
    /**
     * Keeps the chosen photo index across the asynchronous permission request.
     */
    private int pendingItemId;
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	boolean processed = true;
        
    	// Interpret the information combined with the context item
    	int itemId = item.getItemId();
    	
    	// The menu item id carries the adapter position of the photo, as added in
    	// onCreateContextMenu.
    	if(itemId != -1)
    	{
	        switch (item.getGroupId())
	        {
		        // Group 1 is the wallpaper entry. Exporting to the shared Pictures folder needs
		        // write storage permission, so the wallpaper is applied only once that permission
		        // is held.
		        case 1:
                    if(wallpaperEnabled)
                    {
                        // write storage permission is required to write to the shared gallery
                        permissionRequestCode = 2;
                        pendingItemId = itemId;

                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = getString(R.string.file_save_permission_request);
                                // Only the positive button sends the permission request. Any other
                                // button drops it, and the wallpaper is not applied.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch(which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                ActivityCompat.requestPermissions(Gallery84034.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);

                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // Uses the literal 2, the same value as permissionRequestCode, so
                                // onRequestPermissionsResult handles the result.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                        else{
                            applyWallpaper(pendingItemId);
                        }
                    }
                    break;
		            
		        case 2:
	                // ignored, parent items
	                break;
	    
		        // Group 3 is the share entry. The photo is shared as image/jpeg through
		        // FileAssetProvider without being exported.
		        case 3:
	                if(shareEnabled)
	                {
	                    Intent shareIntent = null;
	                    if(shareEnabled)
	                    {
	                        //
	                        // Share a JPG-typed file
	                        //
	                        shareIntent = new Intent("android.intent.action.SEND");   
	                        shareIntent.setType("image/jpeg");  

	                        // share the asset through the asset content provider
                            String assetPath = getPhotoAssetPath(itemId);
							if(assetPath != "")
							{
								// The provider Uri is the authority followed by the asset path
								// relative to the assets folder.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + assetPath));
								// A chooser wraps the intent, so the user picks the app to share
								// with.
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else
							{
								shareIntent = null;
							}
	                    }
	                    else
	                        shareIntent = null;
	
	                    // if all ok launch it
	                    if(shareIntent != null)
	                    	startActivity(shareIntent);
	                    break;
	                }
	                break;

                default:
                	// Menu groups other than those this activity adds are left to the superclass.
                	processed = super.onContextItemSelected(item);
            		break;
	        }
    	}
    	else
    	{
        	processed = super.onContextItemSelected(item);
    	}

        return processed;
    }
    
	@Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    // AndromoActivity Support
    @Override
    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
    	return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
    	return true;
    }

    @Override
    protected boolean isParentReachable()
    {
    	return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected void setContentView()
    {
    	setContentView(R.layout.photo_index_main);
    }
    
    private int thumbnailSize = 0;
    private int columnCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listens for wallpaper changes so a toast can confirm a wallpaper set from here. It is
        // unregistered in onDestroy.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Resolve the theme id once
        if(themeId == -1)
        	themeId = PreferenceHelper.getThemeId(this);

        //Set the Toolbar Title
        setToolbarTitle(R.string.Gallery84034_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null)
        {
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // Each thumbnail is a third of the shorter screen side. For example, at 1080x1920 this
	        // gives min(360, 640) = 360, and at 1920x1080 it gives min(640, 360) = 360.
	        thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	        
	        // Integer division truncates here. At 1920 wide with 360 thumbnails this gives 5,
	        // although 5.33 would fit.
	        columnCount = display.getWidth() / thumbnailSize;
	        // If the columns don't fill the width exactly, add one more column. This turns 5.33
	        // into 6, so no strip is left empty at the side.
	        if(columnCount < ((double)display.getWidth() / thumbnailSize))
	        	++columnCount;  // could have more than 3 columns so rather than leave a gap at the side, add another column and reduce the thumbnail size
	        
	        // Shrink the thumbnails so the columns fill the width. For example, 1920 / 6 = 320 and
	        // 1080 / 3 = 360.
	        thumbnailSize = display.getWidth() / columnCount;
        	
	        // use this setting to improve performance if you know that changes
	        // in content do not change the layout size of the RecyclerView
	        recyclerView.setHasFixedSize(true);
	
	        // pick the layout manager: 0 = list, 1 = grid
	        switch (layoutType) {
	            case 0:
	                layoutManager = new LinearLayoutManager(this);
	                break;
	            case 1:
	                // In grid mode the column count is the one worked out from the display width
	                // above.
	                layoutManager = new GridLayoutManager(this, columnCount);
	                break;
	            default:
	                layoutManager = new LinearLayoutManager(this);
	        }
	        
	        recyclerView.setLayoutManager(layoutManager);
	
	        // specify an adapter
	        adapter = new PhotoAdapter(this);
	        
	        // Spacing decoration is added only for the grid layout.
	        if (layoutType == 1) {
	            GridSpacingDecoration gridSpacingDecoration =
	                    new GridSpacingDecoration(this);
	            recyclerView.addItemDecoration(gridSpacingDecoration);
	        }
	        recyclerView.setAdapter(adapter);
        }
        
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Photo adapter - displays thumbnails of the photos in the gallery
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;

        private ImageCache imageLoader = null;

        private Context context = null;
        
        public PhotoAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);

            this.context = context;
            
            this.imageLoader = ImageCache.getInstance(context);
        }
        
        @Override
        public int getItemCount() {
            // One cell per entry in the photo_index_files array, read when the adapter is built.
            return photoNames.length;
        }
        
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        	ImageView thumbnail = null;
        	        	
            public PhotoViewHolder(View itemView) {
                super(itemView);
                
                itemView.setOnClickListener(this);
                
                // The long-press menu is attached only if at least one of its actions is enabled.
                if(wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null)
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }

        	@Override
        	public void onClick(View view)
        	{
                //
                // Start the another activity, pass it the asset to display
                //
                int photoIndex = getAdapterPosition();
                
                Class<?> contentClass;
				try
				{
					// The detail activity is looked up by name at run time.
					contentClass = Class.forName("landator.bathroom.decor.Gallery84034_Content");
					
	                Intent viewPhotoIntent = new Intent(Gallery84034.this, contentClass);
	                // CLEAR_TOP reuses an open detail activity instead of stacking a new one on
	                // each tap.
	                viewPhotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                // The detail screen reads the photo's position from the "index_position"
	                // extra.
	                viewPhotoIntent.putExtra("index_position", photoIndex);
	                ActivityLauncher.launch(Gallery84034.this, viewPhotoIntent);
				}
				catch (ClassNotFoundException e)
				{
					// Should never happen
				}
        	}

        	@Override
        	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
        	{
                // Pop up a context menu for the selected photo.
                int photoIndex = getAdapterPosition();
                // Items are added in groups 1 and 3 with the photo position as item id.
                // onContextItemSelected relies on these numbers.
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if(wallpaperEnabled)
                {
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }

                if(shareEnabled)
                {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
        	}
        }
        
        
        /**
         * These fields are set when the adapter is constructed. photoNames must be filled before
         * getItemCount is first called.
         */
        int photoArrayRes = R.array.Gallery84034_photo_index_files;
        Resources resources = getResources();
        String photoNames[] = resources.getStringArray(photoArrayRes);

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if ((holder != null) && (holder.thumbnail != null))
            {
                ImageView img = holder.thumbnail;

                // Start out by assigning the image to load as a tag on the View since this view is recycled.
                // This lets us check the image "bound" to a particular view and ensures that the most up-to-date
                // image it has requested is the one that's actually displayed.
                String photoPath = "Gallery84034/gallery_581167_182190_84034/" + photoNames[position];
                ImageLoadTask photoLoadTask = new ImageLoadTask(img, photoPath);
                // The path is tagged before loading because cells are recycled. An async load can
                // compare the tag and skip drawing into a view now bound to another photo.
                img.setTag(photoPath);

                // Grab the image from the async image cache
                BitmapDrawable photo = imageLoader.load(photoPath, photoLoadTask);
                if(photo != null)
                {
                	// On a cache hit the image is set at once, and the tag is cleared so no
                	// pending load claims the view.
                	img.setImageDrawable(photo);
                	img.setTag(null);
                }
            }			
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent,false);
            return new PhotoViewHolder(itemView);
		}
    }
    
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
    

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

    // 0 = list, 1 = grid
    private int layoutType = 1;
}
