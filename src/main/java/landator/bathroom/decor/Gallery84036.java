/*
 * Shows the gallery's photos as a grid of square thumbnails loaded from assets, and lets the user
 * open a photo, set it as wallpaper or share it. onCreate sizes the thumbnails from the display
 * before creating the adapter, and each holder reads that size. Tapping a thumbnail opens the
 * detail activity with its position. A long press builds a context menu whose item id is the
 * position and whose group id picks the action, and onContextItemSelected dispatches on both. The
 * wallpaper path first secures storage-write permission, keeping the position in
 * pendingItemPosition for the permission callback, and then calls setWallpaper. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reports success only while
 * wallpaperPending is set.
 */
package landator.bathroom.decor;

import android.Manifest;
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

public class Gallery84036 extends AndromoActivity {
			
	/**
	 * Static, so every instance shares one helper; isParentReachable asks it about this activity
	 * with the "material" key.
	 */
	private static ActivityHelper parentChecker = new ActivityHelper();
	protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    
	/**
	 * -1 means the theme has not been read yet; onCreate then loads it once from PreferenceHelper.
	 */
	int themeId = -1;			
	/**
	 * Set to 2 before a permission request so the rationale dialog's listener, which runs later,
	 * sends the same code that onRequestPermissionsResult matches.
	 */
	int permissionRequestCode;
	/**
	 * Keeps the chosen item's position across the asynchronous permission request, so the result
	 * callback knows which photo to use.
	 */
	private int pendingItemPosition;	
	private int selectedPosition = -1; 	
	/**
	 * Read once when the activity is constructed; it decides whether the wallpaper menu entry is
	 * offered and whether setWallpaper does anything.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;	
	/**
	 * Set just before WallpaperManager.setStream and cleared by the receiver or by a failed
	 * stream, so only a change this activity started produces the success toast.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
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
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	/**
	 * Handles ACTION_WALLPAPER_CHANGED broadcasts. It shows the toast only while a change from
	 * this screen is pending, then resets the flag so later wallpaper changes made elsewhere stay
	 * silent.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	};
	
	/**
	 * The item count comes from the thumbnail name array, and each bind asks the shared ImageCache
	 * for the file at that position.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {
		private Context context;
		
		private ImageCache bitmapCache = null;
		
		private final LayoutInflater inflater;
		
		/**
		 * Field initializers run when the adapter is built, using the enclosing activity's
		 * resources. The thumbnail list uses the index array, while getAssetPath uses the
		 * full-size array, and both are indexed by the same position.
		 */
		int photoArrayRes = R.array.Gallery84036_photo_index_files;
        Resources resources = getResources();
        String []photoNames = resources.getStringArray(photoArrayRes);
			
		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);			
			bitmapCache = ImageCache.getInstance(context);
		}

		@Override
		public int getItemCount() {
			return photoNames.length;
		}		

		@Override
	    public void onBindViewHolder(ThumbnailHolder holder, int position) {
	    	ImageView thumbnail = null;
	        if (holder != null) {  
	        	if (holder.thumbnail != null) {
	            	thumbnail = holder.thumbnail;          
	            	String filename = "Gallery84036/gallery_581167_182190_84036/" + photoNames[position];
	                ImageLoadTask imgTask = new ImageLoadTask(holder.thumbnail, filename);
	                // The tag records which file the view is waiting for; on a cache hit the
	                // drawable is set at once and the tag is cleared.
	                thumbnail.setTag(filename);
	                BitmapDrawable cachedThumbnail = bitmapCache.load(filename, imgTask);
	                if (cachedThumbnail != null) {            	
	                    thumbnail.setImageDrawable(cachedThumbnail);    
	                    holder.thumbnail.setTag(null);
	                }
	            }                      
	        }        
	    }
			
		@Override
	    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        // The view is inflated against the parent for layout params but not attached, because
	        // RecyclerView attaches it itself.
	        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	        ThumbnailHolder holder = new ThumbnailHolder(view);
	        return holder;
	    }
		
		public final class ThumbnailHolder extends RecyclerView.ViewHolder
		        implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View view) {
		    	super(view);
		        view.setOnClickListener(this);
		        // A context menu listener is set only when at least one menu action is enabled, so
		        // an empty menu can never open.
		        if (wallpaperEnabled || shareEnabled) {
		        	view.setOnCreateContextMenuListener(this);
		        }
		        thumbnail = view.findViewById(R.id.thumbnail);                
                    if (thumbnail != null) {
		        		// thumbnailSize is computed in onCreate before the adapter exists, so
		        		// every holder gets the same square size, which fills one grid column.
		        		thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }
		    }
		
			@Override
			public void onClick(View v) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
				// removed or laid out; the value is passed on unchanged.
				int position = getAdapterPosition();  
				 try {
					String packageName = "landator.bathroom.decor";					
					String detailActivitySimpleClassName = "Gallery84036_Content";				
					// The detail activity is resolved by name; if the class cannot be found, the
					// tap does nothing.
					Class<?> detailActivityClass = Class.forName(packageName + "." + detailActivitySimpleClassName);
					Intent intent = new Intent(Gallery84036.this, detailActivityClass);	
					// CLEAR_TOP reuses a detail activity already in the task and drops any
					// activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);					
					ActivityLauncher.launch(Gallery84036.this, intent);
			    }
			    catch (ClassNotFoundException ex) {
			    	return;
			    }     
			}
			
			@Override
		    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
		        // The item id carries the adapter position and the group id names the action (1
		        // wallpaper, 3 share); onContextItemSelected relies on both.
		        menu.setHeaderTitle(R.string.photo_context_menu_title);
		        if (wallpaperEnabled) {
		        	menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
		        }	
		        if (shareEnabled) {
		        	menu.add(3, position, 0, R.string.photo_context_menu_share);		        	
		        }	        	
		    }	
		}
	}
	
	/**
	 * On Gingerbread or later, or when WallpaperSupport reports support, the photo is copied to
	 * Pictures, looked up or added in the media store, and offered through a "set as" chooser.
	 * Older builds stream the asset straight into WallpaperManager. Callers must already hold
	 * storage-write permission, because the copy writes to external storage.
	 */
	private void setWallpaper(int itemPosition) {
		if (wallpaperEnabled) {			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSupported()) {
				if (wallpaperEnabled) {		
					String img = getAssetPath(itemPosition);	
					// An empty path means the full-size array has a blank entry at this position,
					// so nothing is done.
					if (img != "") {
						Uri pictureUri = copyAssetToPictures(itemPosition, wallpaperEnabled);						
						if (pictureUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File pictureFile = new File(pictureUri.getPath());
				        if (pictureFile != null) {		        	
				        	String filePath = pictureFile.getAbsolutePath();        	
				            String mime = "image/*";
		                    Uri contentUri = null;
		                    // Looks for an existing media store row whose DATA column equals this
		                    // path, so an already indexed copy is reused rather than inserted
		                    // again.
		                    Cursor cursor = getContentResolver()
		                    					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                    							new String[] { MediaStore.Images.Media._ID },
		                    							MediaStore.Images.Media.DATA + "=? ",
		                    							new String[] { filePath }, null);
		                    if (cursor != null && cursor.moveToFirst()) {
		                        int id = cursor.getInt(cursor
		                                .getColumnIndex(MediaStore.MediaColumns._ID));
		                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		                        // For example, row id 42 gives the images content URI with "/42"
		                        // appended.
		                        contentUri = Uri.withAppendedPath(baseUri, "" + id);
		                    } else {
		                        // If the file is not in the media store yet and exists, add it
		                        if (pictureFile.exists()) {                   	
			                        ContentValues values = new ContentValues();
			                        values.put(MediaStore.Images.Media.DATA, filePath);
			                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			                        // If the insert yields null, contentUri stays null and no
			                        // chooser is shown.
			                        contentUri = getContentResolver().insert(baseUri, values);
		                        }
		                    }
		                    if (cursor != null) {
		                        // The cursor is closed on both the found and the not-found paths.
		                        cursor.close();
		                    }
		                    if (contentUri != null) {	
		                    	// ACTION_ATTACH_DATA with the "mimeType" extra lets "set as"
		                    	// handlers, such as wallpaper pickers, receive the image.
		                    	Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		                    	setAsIntent.setDataAndType(contentUri, mime);
		                    	setAsIntent.putExtra("mimeType", mime);
		                        Intent chooserIntent = Intent.createChooser(setAsIntent, 
		                        		getString(R.string.set_as_chooser_title));
		                        // NEW_TASK lets the chooser start its target outside this
		                        // activity's task.
		                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                        try {
		                        	startActivity(chooserIntent);                    	
		                    	}
		                        catch (ActivityNotFoundException ex) {
		                            // When the chooser cannot start, WallpaperSupport's fallback
		                            // is used if it has one. Otherwise the asset is streamed
		                            // directly, the same way as the pre-Gingerbread branch below.
		                            if (WallpaperSupport.hasFallback()) {
		                            	WallpaperSupport.showFallback(this);
		                            }
		                            else {
		                            	try {          	
		                					String assetPath = getAssetPath(itemPosition);	
		                					if (assetPath != "") {
		                				        try {
		                				        	// The flag is set before setStream so the change
		                				        	// broadcast is recognized as ours; the catch block
		                				        	// clears it again on failure.
		                				        	wallpaperPending = true;
		                				            InputStream inputStream = getResources().getAssets().open(assetPath);
		                				            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		                				            try {
		                				                wallpaperManager.setStream(inputStream);
		                				            } finally {
		                				                // The asset stream is closed whether setStream
		                				                // succeeds or throws.
		                				                inputStream.close();
		                				            }
		                				        } catch (IOException e) {
		                				        	wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		                				        }
		                					}
		                					
		                            	}
			                            catch (NullPointerException npe) {		
			                            }	                            	
		                            }
	                        	}
			                }
				        }  						
					}
				} 
			}
			else {
				// This is the pre-Gingerbread branch: no file copy or permission use, just a
				// direct stream from assets into WallpaperManager.
				if (wallpaperEnabled) {		
					String assetPath = getAssetPath(itemPosition);	
					if (assetPath != "") {
				        try {
				        	wallpaperPending = true;
				            InputStream inputStream = getResources().getAssets().open(assetPath);
				            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				            try {
				                wallpaperManager.setStream(inputStream);
				            } finally {
				                inputStream.close();
				            }
				        } catch (IOException e) {
				        	wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				        }
					}
				}
			}
		}
	}
	
	/**
	 * Maps a position to its full-size asset path. For example, an entry "a.jpg" gives
	 * "Gallery84036/gallery_581167_182190_84036/a.jpg", while a blank entry gives "", which
	 * callers treat as no photo.
	 */
	private String getAssetPath(int pos) {
		String []photoNames= getResources().getStringArray(R.array.Gallery84036_photo_files);
		// An index past the array length throws rather than returning the empty result.
		if (!"".equals(photoNames[pos])) {
			return "Gallery84036/gallery_581167_182190_84036/" + photoNames[pos];
		}
		else {
			return "";
		}
	}
	
    private static String uniqueFileUri(String path, String filename, String ext) {
    	int counter = 0;
    	String result = filename + ext;
    	File file = new File(path, result);
    	while (file.exists()) {
    		counter++;
    		result = filename + counter + ext;
    		file = new File(path, result);
    	}
    	return "file://" + path + File.separator + result;
    }

    // Copies the data of source to destFile.
    private static void copyStream(AssetFileDescriptor source, File destFile) throws IOException {
    	InputStream input = null;
        OutputStream output = null;
    	try {
            // Copies in 8 KB chunks until read returns -1; only bytesRead bytes are written, so
            // the last partial chunk is not padded.
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            int bytesRead = 0;
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
        	// The error is logged and rethrown so copyAssetToPictures can return null.
        	e.printStackTrace();
        	throw e;
        } finally {            
    		// Closing the output flushes its buffer; an error there is logged and rethrown like a
    		// copy failure.
    		try {
    			if (input != null) {
                    input.close();
    			}
    			if (output != null) {
                    output.close();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    			throw e;
    		}
        }
    }
    
    /**
     * Returns the file URI of the copy in the public Pictures folder, or null when the path is
     * empty or the copy fails.
     */
    private Uri copyAssetToPictures(int pos, boolean forWallpaper) {
    	String assetPath = getAssetPath(pos);
    	if (assetPath != "") {
		    	// The asset path is parsed as a relative URI only to take its last segment, the
		    	// file name.
		    	Uri assetUri = Uri.parse(assetPath);
		    	
		    	if (assetUri != null) {
			    	String photoName = assetUri.getLastPathSegment();		
		            // Takes the extension with its dot, e.g. ".jpg". A null name or one without a
		            // dot gives ".jpg".
		            String photoExt = photoName != null && photoName.contains(".") ? photoName.substring(photoName.lastIndexOf(".")) : ".jpg";
		
		            // For wallpaper the name becomes "wallpaper" and the extension is kept; for
		            // example, "tile.png" becomes wallpaper.png, then wallpaper1.png on the next
		            // use. Share copies keep the original name, and an empty name becomes
		            // image.jpg.
		            if (forWallpaper) {
		            	if (photoName != null && !"".equals(photoName)) {
		                	photoExt = photoName.contains(".") ? photoName.substring(photoName.lastIndexOf(".")) : ".jpg";
		                	photoName = "wallpaper";
		                }
		                else {
		                	photoName = "wallpaper";
		                	photoExt = ".jpg";
		                }
		            }
		            else {
			            if (photoName == null || "".equals(photoName)) {
			                photoName = "image";
			                photoExt = ".jpg";
			            }
		            }
		
		            // copy asset to local file system in a stable location
		            File savedFile = null;
		            File folder = null;
		            Uri fileUri = null;
		            // Froyo added getExternalStoragePublicDirectory; older builds build the same
		            // Pictures/Bathroom Decor path from the storage root.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		            	folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
			            		File.separator + "Bathroom Decor");		            	
		            } else {
		            	folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
		                        + File.separator + "Bathroom Decor");
		            }
		            
		            // The mkdirs result is not checked; if creation fails, the copy below throws
		            // and is caught, and null is returned.
		            if (!folder.exists()) {
		                folder.mkdirs();
		            }
		            
		            String preferredPath = folder.getAbsolutePath();
		            String preferredUri = null;
		            if (preferredPath != null) {
		                preferredUri = uniqueFileUri(preferredPath, photoName, photoExt);
		            }
		            
		            if (preferredUri != null) {
		                fileUri = Uri.parse(preferredUri);
		                if (fileUri != null) {
		                    savedFile = new File(fileUri.getPath());
		                }
		            }
		            		            
		            if (savedFile != null) {
		            	try {
							copyStream(getResources().getAssets().openFd(assetPath), savedFile);							
							// The media scanner broadcast asks the system to index the new file,
							// so gallery and wallpaper apps can see it.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
			                return fileUri;
							
						} catch (IOException e) {
							e.printStackTrace();
							// A failed copy returns null, and the caller reports the failure.
							return null;
						}	
	            	}
		            
		            // Reached only when no destination file could be formed; fileUri is then
		            // whatever was parsed, possibly null.
		            return fileUri;
	            
		    	}
    	}
    	return null;
    }
    
    /**
     * Computed in onCreate and read by every ThumbnailHolder constructor for square layout params.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1, so onCreate always builds a grid; 0 would give a vertical list.
     */
    private int layoutType = 1;
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);		
		
		if (themeId == -1) {
			themeId = PreferenceHelper.getThemeId(this);
		}
		
		setToolbarTitle(R.string.Gallery84036_activity_title);
        
	    recyclerView = findViewById(R.id.recycler);

	    if (recyclerView != null) {
	    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	// Worked example at 1000x2000: min(333, 666) = 333 gives 3 columns by integer
	    	// division; 1000/333.0 = 3.003 > 3 raises this to 4, so the size is 1000/4 = 250. At
	    	// 1080x1920 the ratio is exactly 3.0, so there are 3 columns of 360. Rounding the
	    	// column count up lets the columns fill the width with no leftover strip.
	    	thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	    	columnCount = display.getWidth() / thumbnailSize;
	    	double colDivThumbnail = (double)display.getWidth() / thumbnailSize;
	    	if (columnCount < colDivThumbnail) {
	    		columnCount++;
	    	}
	    	thumbnailSize = display.getWidth() / columnCount;

	    	// Item changes do not alter the RecyclerView's own size, which lets it skip
	    	// re-measuring.
	    	recyclerView.setHasFixedSize(true);
	
	        switch (layoutType) {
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

	        adapter = new PhotoAdapter(this);
	
	        if (layoutType == 1) {
	            // The spacing decoration is added only for the grid layout.
	            recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	        }
	
	        recyclerView.setAdapter(adapter);
	    }		    
	    
		// The ad loads whether or not the recycler was found.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected void setContentView() {
		// onCreate looks up recycler and contentAdLayout by id; it null-checks recycler and leaves
		// the whole grid unset if it is missing.
		setContentView(R.layout.photo_index_main);	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		// Pairs with registerReceiver in onCreate; skipping it would leak the receiver.
		unregisterReceiver(wallpaperReceiver);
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
	public void onBackPressed() {		
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);		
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
	public boolean onOptionsItemSelected(MenuItem item) {		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		
		// The item id is the adapter position set in onCreateContextMenu; -1 means the position
		// was unknown, so that case goes to the base class.
		int currentPosition = item.getItemId();
		
		if (currentPosition != -1) {			
			switch (item.getGroupId()) {				
				case 1:
					if (wallpaperEnabled) {
						permissionRequestCode = 2;
						pendingItemPosition = currentPosition;

						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When Android advises an explanation, a dialog shows first; OK
							// requests the permission and Cancel leaves the wallpaper unset.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					        	String message = getString(R.string.file_save_permission_request);
					        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								        switch (which){
								        	case DialogInterface.BUTTON_POSITIVE:
								        		ActivityCompat.requestPermissions(Gallery84036.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								        		break;
	
								        	case DialogInterface.BUTTON_NEGATIVE:
								        		break;
											}
									}
								};						
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
							    AlertDialog alert = builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create();						    
							    alert.show();
							}
							else {
				        		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						}
						else {
							// With permission already held, the wallpaper is set at once and no
							// callback is needed.
							setWallpaper(pendingItemPosition);
						}
					}		
					handled = true;		
					break;
				
				// This menu never adds group 2; the event is simply consumed.
				case 2:
					handled = true;
					break;
					
				case 3:
					Intent shareIntent = null;
					if (shareEnabled) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String assetPath = getAssetPath(currentPosition);
						if (assetPath != "") {
		    		        // Shares through the FileAssetProvider authority with the asset path
		    		        // appended, so no copy to storage or permission is needed. The type is
		    		        // image/jpeg whatever the file's extension.
		    		        String fileToShare = "content://landator.bathroom.decor.provider.FileAssetProvider/" + assetPath;
		    		        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileToShare));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
						else {
							shareIntent = null;
						}
		    	    }
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
					handled = true;
					break;
				
				default:					
					// Groups not handled here go to the base class.
					handled = super.onContextItemSelected(item);					
					break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        	case 2:
        		// grantResults can be empty when the request is interrupted. Only the first entry
        		// is checked because exactly one permission was requested.
        		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        			setWallpaper(pendingItemPosition);
        		}
        		break;
            
        	default:
        		// Request codes other than 2 are left to the base class.
        		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        		break;
        }
    }
}
