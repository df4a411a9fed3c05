/*
 * Shows photos bundled as app assets in a thumbnail grid. Tapping a thumbnail opens a detail
 * screen, and a long press offers a context menu to set the photo as wallpaper or share it.
 * onCreate sizes the thumbnails from the display and connects a RecyclerView to GalleryAdapter,
 * which loads each thumbnail through a shared image cache. Setting wallpaper may wait for a
 * storage permission result, then copies the asset into a public Pictures folder, finds or creates
 * its MediaStore row and offers a "set as" chooser, falling back to WallpaperManager.
 * pendingItemId carries the chosen index across the permission request, and wallpaperPending links
 * direct wallpaper writes to the receiver's success toast.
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

public class Gallery84033 extends AndromoActivity
{	
	/**
	 * The value 2 doubles as the permission request code that onRequestPermissionsResult matches.
	 * The value 3 is the context-menu group id of the share entry.
	 */
	private static final int pendingactionSetWallpaper = 2;
	private static final int pendingactionSendImage = 3;
	/**
	 * Holds the request code that the rationale dialog's OK button passes to requestPermissions.
	 */
	int pendingAction;

	int themeId = -1; // for theme support
	private int selectedIndex = -1;
	
	/**
	 * Evaluated once per instance. It gates both the wallpaper menu entry and setWallpaper itself.
	 */
	private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
	
	private boolean canShare = true;
	
	/**
	 * Set just before a direct WallpaperManager write, so the next wallpaper-changed broadcast
	 * shows a success toast. It is cleared on failure or after the toast.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static ActivityHelper helper = new ActivityHelper();
	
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
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
		
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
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
	public boolean onContextItemSelected(MenuItem item){
		boolean rv = true;
		
		// The item id carries the adapter position that onCreateContextMenu stored, not a menu
		// constant. This local shadows the field of the same name.
		int selectedIndex = item.getItemId();
		
		if(selectedIndex != -1) {
					
			// The group id picks the action. Group 1 sets the wallpaper and group 3 shares the
			// image. Group 2 does nothing, and any other group goes to the superclass.
			switch(item.getGroupId()){
				
				case 1:
					if(canSetWallpaper){
						pendingAction = pendingactionSetWallpaper;
						
						// Kept in a field because the permission result can arrive later, in
						// onRequestPermissionsResult, which has no access to the menu item.
						pendingItemId = selectedIndex;
						
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
										
							// When a rationale is due, the request is sent only if the user taps
							// OK in the dialog. Cancel reaches the listener but matches no case,
							// so nothing happens.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								String msg = getString(R.string.file_save_permission_request);
								
					            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(final DialogInterface dialog, final int which) {
											switch (which)
											{
												case DialogInterface.BUTTON_POSITIVE:
													
													ActivityCompat.requestPermissions(Gallery84033.this, new String[] {
														Manifest.permission.WRITE_EXTERNAL_STORAGE },
														pendingAction);
													
													break;
											}
										}
								};
					            
					            
					            new AlertDialog.Builder(this)
					                .setMessage(msg)
					                .setPositiveButton(android.R.string.ok, listener)
					                .setNegativeButton(android.R.string.cancel, listener)
					                .create().show();
								
							} else {
							
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingactionSetWallpaper);
							}
						} else {

							// Permission is already held, so the wallpaper is set at once without
							// a round trip.
							setWallpaper(pendingItemId);
						}
					}
					break;

				case 2:
					break;
					
				case pendingactionSendImage:
					if(canShare){
						Intent intent = null;
						if(canShare){
							intent = new Intent(android.content.Intent.ACTION_SEND);
					        intent.setType("image/jpeg");
					        // An empty file-name entry yields an empty path. In that case the
					        // intent is dropped and nothing starts.
					        String path = getPhotoPath(selectedIndex);
					        if(path != "") {
					        
					        	// The asset-relative path is appended to a content URI, so the
					        	// receiving app reads the image through a ContentResolver rather
					        	// than a file path.
					        	Uri imageUri = Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + path);
					        	intent.putExtra(Intent.EXTRA_STREAM, imageUri); 
					        	intent = Intent.createChooser(intent, getString(R.string.share_using));
					        } else {
					        	
					        	intent = null;
					        }
						}
						if(intent !=  null)
							startActivity(intent);
					}
					break;
					
				default:
					rv = super.onContextItemSelected(item);
					break;				
			}
		} else {
			
			rv = super.onContextItemSelected(item);
		}
		
		return rv;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole lifetime. onDestroy unregisters it, and the two
		// calls must stay paired.
		registerReceiver(wallpaperReceiver, intentFilter);
    	
    	if (themeId == -1)
			themeId = PreferenceHelper.getThemeId(this); // initially (on creation), the variable will have no value, so it will get it from preference

		setToolbarTitle(R.string.Gallery84033_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {

			WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			// Example in portrait at 1080x1920: min(360, 640) gives 360 and 1080/360 gives 3
			// columns. In landscape at 1920x1080: the size is 360, 1920/360 gives 5, and 5 < 5.33
			// rounds up to 6.
			thumbnailSize = Math.min(width / 3, height / 3);

			columnCount = width / thumbnailSize;

			// round column count up
			if (columnCount < (double) (width) / thumbnailSize) {
				columnCount += 1;
			}

			// Recomputed so the columns fill the width exactly. In the landscape example, 1920/6
			// gives 320 pixels per thumbnail.
			thumbnailSize = width /columnCount;

			recyclerView.setHasFixedSize(true);

			// layoutType is initialised to grid, so the column count computed above sets the span.
			switch (layoutType) {
				case LAYOUT_TYPE_LIST:
					layoutManager = new LinearLayoutManager(this);
					break;

				case LAYOUT_TYPE_GRID:
					int columns = columnCount;
					layoutManager = new GridLayoutManager(this, columns);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new GalleryAdapter(this);

			if (layoutType == LAYOUT_TYPE_GRID) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}
		
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// Fills the content ad slot through AdLoader once the gallery is set up.
		AdLoader.loadAd(this, contentAdLayout);
	}

	private static final int LAYOUT_TYPE_LIST = 0;
	private static final int LAYOUT_TYPE_GRID = 1;

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = LAYOUT_TYPE_GRID;

	GalleryAdapter adapter;

	/**
	 * Supplies one square thumbnail per entry of the photo index array. It loads images through
	 * ImageCache and gives each cell tap and long-press handlers.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);

				// The context-menu listener is attached only if at least one action is enabled.
				// Otherwise a long press opens no menu.
				if (canSetWallpaper || canShare) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Uses thumbnailSize from onCreate, so holders must be created after that
					// computation, as the adapter's construction order ensures.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize ));
				}
			}

			ImageView thumbnail = null;

			@Override
			public void onClick(View v) {
				// The position goes to the detail activity as "index_position". That activity is
				// looked up by name, and if the class is absent the tap does nothing.
				int position = getAdapterPosition();
				try {
						Class<?> cls = null;

						cls = Class.forName("landator.bathroom.decor.Gallery84033_Content");

						Intent intent = new Intent(Gallery84033.this, cls);

						// CLEAR_TOP reuses an existing detail activity in the task instead of
						// stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("index_position", position);

						ActivityLauncher.launch(Gallery84033.this, intent);

				} catch (ClassNotFoundException e) {

				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position is stored as the menu item id so onContextItemSelected can
				// recover it with getItemId. Group 1 is wallpaper and group 3 is share.
				int selectedIndex = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(canSetWallpaper)
					menu.add(1, selectedIndex, 0, R.string.photo_context_menu_wallpaper);
				if(canShare)
					menu.add(pendingactionSendImage, selectedIndex, 0, R.string.photo_context_menu_share);
			}
		}

		private final LayoutInflater inflater;
		private Context context = null;

		public GalleryAdapter(Context context) {
			super();

			this.context = context;
			this.inflater = LayoutInflater.from(context);

			imageCache = ImageCache.getInstance(context);
		}

		private ImageCache imageCache = null;

		/**
		 * These initialisers run when the adapter is constructed and read the index array once
		 * through the outer activity's resources.
		 */
		int arrayResId = R.array.Gallery84033_photo_index_files;
		Resources resources = getResources();
		String[] photoNames = resources.getStringArray(arrayResId);

		@Override
		public int getItemCount() {

			return photoNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

			if(thumbnailHolder == null)
				return;
			if(thumbnailHolder.thumbnail == null)
				return;

			// Built from the index-file array at this position. Share and wallpaper use the
			// photo-file array at the same position, so entries in the two arrays correspond by
			// index.
			String path = "Gallery84033/gallery_581167_182190_84033/"  + photoNames[position];
			ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, path);
			// The tag records the path this view expects. It is cleared when the cache returns an
			// image right away, and a null result leaves the view unchanged with the tag still
			// set.
			thumbnailHolder.thumbnail.setTag(path);

			BitmapDrawable cachedImage = imageCache.load(path, task);

			if (cachedImage != null) {
				thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
				thumbnailHolder.thumbnail.setTag(null);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// attachToRoot is false because the RecyclerView attaches the view itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}
	}
	
	@Override
	protected void setContentView(){
		setContentView(R.layout.photo_index_main);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean rv = super.onCreateOptionsMenu(menu);
		return rv;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Only a grant of the first permission proceeds, using the index saved in
			// pendingItemId. Empty results, which mean the request was cancelled, and denials do
			// nothing.
			case pendingactionSetWallpaper: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
					setWallpaper(pendingItemId);
					
				}
				
				return;
			}
		
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	private int pendingItemId;

	private Uri copyPhotoToGallery(int index, boolean wallpaper){
		Uri uri = null, fileUri = null;
		boolean isWallpaper = wallpaper;
		File file = null;

		String assetPath = getPhotoPath(index);
		// The asset path is parsed only to take its last segment as the file name.
		if(assetPath != "")
			uri = Uri.parse(assetPath);

		if (uri != null) {

			String name = uri.getLastPathSegment();
			String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";

			if(isWallpaper){
				if(name != null && !"".equals(name)) {
					extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";
					name = "wallpaper";
				} else {
					name = "wallpaper";
					extension = ".jpg";
				}
			} else {
				if(name == null || "".equals(name)) {
					name = "image";
					extension = ".jpg";
				}
			}

			File destinationDir = null;

			// API 8 and later use the public Pictures directory. Older versions build the same
			// path by hand from the storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// file:///storage/sdcard0/Pictures/{APP_TITLE}

				destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
			} else {
				// file:///storage/sdcard0/Pictures/{APP_TITLE}
				destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
			}

			if (!destinationDir.exists())
				destinationDir.mkdirs();

			String destDir = destinationDir.getAbsolutePath();

			if (destDir != null)
				fileUri = Uri.parse(uniqueFileName(destDir,
						name, extension));
			if (fileUri != null) {
				file = new File(fileUri.getPath());
			}

			if (file != null) {
				try {
					// openFd throws for assets stored compressed. That lands in the catch below,
					// so the method returns null.
					copyStream(getResources().getAssets()
							.openFd(assetPath), file);
					// Asks the media scanner to index the new file so it appears in galleries.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

				} catch (IOException e) {
					e.printStackTrace();
					// A null result makes setWallpaper show its failure toast and stop.
					fileUri = null;
				}

			}
		}
		return fileUri;
	}
	
	/**
	 * Maps a list position to an asset-relative path, returning an empty string when that entry is
	 * empty. The index must be within the photo-file array.
	 */
	private String getPhotoPath(int index) {
		Resources resources = getResources();
		int arrayResId = R.array.Gallery84033_photo_files;
		String[] photoFiles = resources.getStringArray(arrayResId);
	
		String destFile = photoFiles[index];
	
		return !"".equals(destFile) ? "Gallery84033/gallery_581167_182190_84033/" + destFile : "";
	}

	/**
	 * Appends an increasing counter until no file exists. Example: with wallpaper.jpg and
	 * wallpaper1.jpg taken, it returns wallpaper2.jpg.
	 */
	private static String uniqueFileName(String dirPath, String fileName,
			String ext) {
		String filePath = fileName + ext;
		File f = new File(dirPath, filePath);

		int i = 0;
		while (f.exists()) {
			i++;
			filePath = fileName + i + ext;
			f = new File(dirPath, filePath);
		}
		return "file://" + dirPath + File.separator + filePath;
	}

	/**
	 * Copies in 8 KB chunks. Both streams are closed in finally, and a failure on close is
	 * rethrown like a read or write failure.
	 */
	private static void copyStream(AssetFileDescriptor fdesc, File destFile)
			throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			byte[] buf = new byte[8192];
			bis = new BufferedInputStream(fdesc.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			int len = 0;
			while ((len = bis.read(buf)) != -1)
				bos.write(buf, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Does nothing when wallpaper is disabled. Otherwise it copies the photo, resolves a
	 * MediaStore URI and offers a "set as" chooser, writing the asset directly when needed.
	 */
	private void setWallpaper(int index){

		Uri uri = null;

		if(!canSetWallpaper)
			return;

		// API 9 and later, or a platform WallpaperSupport accepts, take the copy-and-chooser
		// route. Others write the asset straight to WallpaperManager.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSupported()){ // Check and implement platform supported approach


			if(canSetWallpaper){
				String assetPath = getPhotoPath(index);
				if(assetPath != ""){
					Uri fileUri = copyPhotoToGallery(index, canSetWallpaper);
					if(fileUri == null){
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File file = new File(fileUri.getPath());

					String imagePath = file.getAbsolutePath();
					// Looks up the copy's MediaStore row by absolute path. The scanner broadcast
					// sent during the copy may not be processed yet, so when no row matches, a row
					// is inserted instead.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { imagePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						uri = getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);

					}
					if (cursor != null)
						cursor.close();

					if(uri != null){

						// ATTACH_DATA with a content URI lets the user pick any app that can use
						// the image, such as a wallpaper setter.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");

						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

						// The flag asks the system to start the chosen app in a new task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {

							startActivity(chooser);

						} catch (ActivityNotFoundException e) {

							// Runs only when no activity can handle the chooser.
							if(WallpaperSupport.hasFallback())
								WallpaperSupport.showFallback(this);
							else {
								try {
									if(assetPath != ""){
										try {
											// Set before setStream, so the broadcast that the
											// write triggers shows the success toast. The catch
											// below resets it if opening or writing the asset
											// fails.
											wallpaperPending = true;
											InputStream is = getResources().getAssets().open(assetPath);
											WallpaperManager wm = WallpaperManager.getInstance(this);
											try {
												wm.setStream(is);
											} finally {
												is.close();
											}

										} catch (IOException e2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException npe){}
							}
						}
					}
				}
			}

		} else {
			// The direct path follows the same rules as the fallback above: the flag is set first
			// and reset with a toast on failure.
			String assetPath = getPhotoPath(index);
			if(assetPath != ""){
				try {
					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(assetPath);
					WallpaperManager wm = WallpaperManager.getInstance(this);
					try {
						wm.setStream(is);
					} finally {
						is.close();
					}

				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	
	/**
	 * Reacts to every wallpaper-changed broadcast but toasts only when this activity set the
	 * wallpaper directly. The chooser route never sets the flag.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is cleared after the toast so a later wallpaper change from elsewhere shows
			// nothing.
			if(wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
