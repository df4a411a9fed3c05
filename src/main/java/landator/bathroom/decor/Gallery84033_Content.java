/*
 * Shows the bundled gallery photos one per page in a swipeable pager, and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. onCreate wires up the pager, and the
 * adapter builds one fragment per entry of three parallel string-array resources. Page-change
 * callbacks and the captions toggle push captionsShown into live fragments through refreshFragment
 * and the adapter's weak fragmentCache. Wallpaper requests from either menu pass through
 * checkStoragePermission, then applyWallpaper, which copies the asset to public Pictures storage,
 * finds a MediaStore URI and offers an attach-data chooser, or writes the asset with
 * WallpaperManager. wallpaperPending is shared with WallpaperReceiver so only wallpaper writes
 * made here produce a success toast.
 */
package landator.bathroom.decor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so swipes and page selection can refresh caption
 * visibility on the visible fragments.
 */
public class Gallery84033_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Registered for WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; since it runs on
	 * the main thread like applyWallpaper, the shared flag needs no locking.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Wallpaper changes made outside this activity leave the flag false and show no toast,
			// and clearing it limits each direct write to one toast.
			if (wallpaperPending) {
				Toast.makeText(context,	R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Static, so every instance of this activity shares one helper; it is used only by
	 * isParentReachable.
	 */
	private	 static ActivityHelper parentChecker = new ActivityHelper();
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int pendingIndex = -1;
	
	/**
	 * Set to 2 by checkStoragePermission and passed by the rationale dialog;
	 * onRequestPermissionsResult handles only code 2.
	 */
	private int requestCode;
	
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" extra.
	 */
	private boolean useIntentIndex = true;
	
	/**
	 * Read once per instance at construction; it gates the wallpaper menu entries and the whole of
	 * applyWallpaper.
	 */
	private boolean wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
	private boolean shareAllowed = true;
	
	/**
	 * Supplies the starting caption state and decides whether the captions menu item is kept.
	 */
	private boolean captionsAllowed = true;
	
	/**
	 * Copies the photo at index to the Pictures directory and returns the URL for the copy.
	 * 
	 * @param	index				Index of photo asset to copy
	 * 
	 * @param	isWallpaper			'true' if copied photo will serve as wallpaper, 'false' otherwise. Used to generate 
	 * 								unique filename.
	 * 
	 * @return	Returns reference to photo in Picture directory, or null if the copy fails. The method will create the "Bathroom Decor" subdirectory under 
	 * 						the Picture directory to store the photo if it doesn't already exist. A wallpaper copy is named 
	 * 						"wallpaper" with the photo's extension, followed by a number if needed to be unique.
	 */
	private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
		String assetPath;
		String fileExtension;
		String fileName;
		String filePath;
		Uri fileURI = null;
		Uri photoURI;
		int p;
		File dir;
		File file = null;
		
		// An empty path means the index is out of range or its array entry is blank, and the
		// method then returns null.
		assetPath = getPhotoAssetPath(index);

		if (assetPath != "") {
			photoURI = Uri.parse(assetPath);
			
			if (photoURI != null) {
				fileName = photoURI.getLastPathSegment();
				// Extension keeps the dot: "sink.png" gives ".png", while a name without a dot,
				// such as "sink", falls back to ".jpg".
				p = fileName != null ? fileName.lastIndexOf(".") : -1;
				fileExtension = p >= 0 ? fileName.substring(p) : ".jpg";
				
				// Wallpaper copies drop the photo's own name but keep its extension, so "sink.png"
				// is saved as "wallpaper.png", or "wallpaper1.png" when that exists.
				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
					else {
						p = fileName.lastIndexOf(".");
						fileExtension = p >= 0 ? fileName.substring(p) : ".jpg";
						fileName = "wallpaper";
					}
				}
				else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}

				
				// getExternalStoragePublicDirectory exists only from API 8; older devices build
				// the same Pictures path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
				} 
				else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
				}
				
				// The mkdirs result is not checked; if the folder cannot be made, opening the
				// target file throws and the method returns null.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				filePath = dir.getAbsolutePath();
				
				if (filePath != null) {
					filePath = uniqueFileUrl(filePath, fileName, fileExtension);
				}
				
				if (filePath != null) {
					fileURI = Uri.parse(filePath);
					
					if (fileURI != null) {
						file = new File(fileURI.getPath());
					}
				}
				
				if (file != null) {
					try {
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; otherwise it throws FileNotFoundException, which lands in the
						// catch below.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), file);

						// Asks the media scanner to index the copy so applyWallpaper can find it
						// in MediaStore; the scan runs asynchronously.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileURI);
						sendBroadcast(mediaScanIntent);
					}
					catch (IOException e) {
						e.printStackTrace();
						fileURI = null;
					}
				}
			}				
		}

		return(fileURI);
	}
	
	private static String uniqueFileUrl(String dirPath, String baseName, String fileExt) {
		String newPath;
		File testFile;
		
		int index;
		
		newPath = baseName + fileExt;
		testFile = new File(dirPath, newPath);
		index = 0;
		
		while (testFile.exists()) {
			index += 1;
			newPath = baseName + index + fileExt;
			testFile = new File(dirPath, newPath);
		}
		
		return("file://" + dirPath + File.separator + newPath);
	}
	
	/**
	 * With the permission held it applies the current page at once; otherwise it shows a rationale
	 * dialog or requests directly, and the grant comes back through onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		requestCode = 2;
		
		if (ContextCompat.checkSelfPermission(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an expanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				
				String message = getString(R.string.file_save_permission_request);
				
				// OK issues the permission request, and Cancel closes the dialog and leaves the
				// wallpaper unset.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which) {
				        case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery84033_Content.this, 
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
									requestCode);
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, dialogClickListener)
				.setNegativeButton(android.R.string.cancel, dialogClickListener)
				.create()
				.show();
			} else {
				// Literal 2 matches the case in onRequestPermissionsResult, which applies the
				// wallpaper on grant.
				ActivityCompat.requestPermissions(this, 
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
						2);

				return;
			} 
		} else {
			// Permission has already been granted
			applyWallpaper(pager.getCurrentItem());
		}
	}
	
	/**
	 * Out-of-range positions are ignored, which lets onPageScrolled pass position + 1 while on the
	 * last page; the adapter's instantiateItem also records the fragment in fragmentCache.
	 */
	private void refreshFragment(int position,
			boolean showCaptions, boolean highPriority) {
		if ((position >= 0) && (position < adapter.getCount())) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);

			if (fragment != null) {
				fragment.setCaptionVisible(showCaptions, highPriority);
			}
		}
	}
	
	/**
	 * Copies in 8 KB chunks until read returns -1; on any IOException the partly written target
	 * file is left in place.
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcAsset, File targetFile) throws IOException {
		InputStream	inputStream;
		OutputStream outputStream;
		
		byte[] buffer = new byte[8192];
		int bytesRead;
		
		outputStream = null;
		inputStream = null;

		try {
			inputStream = new BufferedInputStream(srcAsset.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

			// Buffered writes are flushed only when the output stream is closed in the finally
			// block, so a failed close is rethrown as a failed copy.
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
			    outputStream.write(buffer, 0, bytesRead);
			}
		}
	    catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
	    finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}
			}
			catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
	    }
	}
	
	/**
	 * Returns null when sharing is off or the index has no asset; the asset is exposed through a
	 * content URI built from the provider authority plus asset path, without copying it to
	 * storage.
	 */
	private Intent createShareIntent(int index) {
		
		Intent share = null;
		Intent sendIntent;

		if (shareAllowed) {
			sendIntent = null;
			
			if (shareAllowed) {
				sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				sendIntent.setType("image/jpeg");

				String assetPath;
				
				assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					// The MIME type set above stays image/jpeg whatever the asset's extension.
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + assetPath));
				}
				else {
					sendIntent = null;
				}
			}

			if (sendIntent != null) {
				share = Intent.createChooser(sendIntent, getString(R.string.share_using));
			}
		}
		
		return(share);
	}
	
	/**
	 * Rereads the file-name array on each call and returns "" for an out-of-range index or blank
	 * entry; every caller treats "" as no photo.
	 */
	private String getPhotoAssetPath(int index) {
		String[] photos = null;
		String assetPath = "";
		
		photos = this.getResources().getStringArray(R.array.Gallery84033_photo_files);
		
		if ((index >= 0) && (index < photos.length)) {
			if (!"".equals(photos[index])) {
				assetPath = "Gallery84033/gallery_581167_182190_84033/" + photos[index];
			}
		}
		
		return(assetPath);
	}

	/**
	 * Apply photo in photo viewer as wallpaper.
	 * 
	 * @param	index	Index of photo to apply as wallpaper
	 */
	private void applyWallpaper(int index) {
		String assetPath;
		Uri imageUri;
		File extractFile;
		InputStream wallpaperStream;
		Cursor cursor;
		String absPath;
		int cursorIndex;
		Intent intent;

		if (wallpaperAllowed) {
			// From API 9, or when WallpaperSupport.isSupported() is true, it uses the
			// copy-and-chooser route; otherwise the else branch writes the asset bytes straight to
			// WallpaperManager.
			if ( (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.isSupported()) ) {
				if (wallpaperAllowed) {
					assetPath = getPhotoAssetPath(index);

					if (assetPath != "") {
						// wallpaperAllowed is true here, so it serves as isWallpaper and the copy
						// gets the "wallpaper" name.
						imageUri = copyPhotoToPictures(index, wallpaperAllowed);
						if (imageUri == null) {
							Toast.makeText(this,	R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						extractFile = new File(imageUri.getPath());

						absPath = extractFile.getAbsolutePath();
						// Finds the MediaStore row whose DATA column equals the copy's absolute
						// path, so other apps receive a content URI rather than a file path.
						cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] {
								MediaStore.Images.Media._ID }, Media.DATA + "=? ",
								new String[] { absPath }, null);

						if (cursor != null && cursor.moveToFirst()) {
							cursorIndex = cursor.getInt(cursor
									.getColumnIndex(Media._ID));
							imageUri = Uri.withAppendedPath(
									Media.EXTERNAL_CONTENT_URI,
									String.valueOf(cursorIndex));
						} else if (extractFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(Media.DATA, absPath);
							imageUri = getContentResolver().insert(
									Media.EXTERNAL_CONTENT_URI, values);
						} else {
							imageUri = null;
						}
						if (cursor != null) {
							cursor.close();
						}

						if (imageUri != null) {
							// ACTION_ATTACH_DATA offers "set as" targets; the "mimeType" extra
							// repeats the type for receivers that read it from extras.
							intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri, "image/*");
							intent.putExtra("mimeType", "image/*");

							intent = Intent.createChooser(intent, 
									getString(R.string.set_as_chooser_title));
							
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							try {
								startActivity(intent);
							}
							catch (android.content.ActivityNotFoundException e) {
								// With no activity able to handle the chooser, a WallpaperSupport
								// fallback is shown when available, otherwise the asset is written
								// directly.
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								}
								else {
									try {
										if (assetPath != "") {
											try {
												// The flag is raised before setStream so the
												// resulting WALLPAPER_CHANGED broadcast shows the
												// success toast, and dropped on IOException so no
												// toast follows a failure.
												wallpaperPending = true;
												wallpaperStream = getResources().getAssets().open(assetPath);
												try {
													WallpaperManager.getInstance(this).setStream(wallpaperStream);
												}
												finally {
													wallpaperStream.close();
												}
											} 
											catch (IOException e2) {
												wallpaperPending = false;
												Toast.makeText(this,	R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e2) {
										// Do nothing
									}
								}
							}
						}
					}
				}
			}
			else {
				// Devices on this branch skip the copy and chooser entirely and only write the
				// asset stream.
				if (wallpaperAllowed) {
					assetPath = getPhotoAssetPath(index);

					if (assetPath != "") {
						try {
							wallpaperPending = true;
							wallpaperStream = getResources().getAssets().open(assetPath);
							try {
								WallpaperManager.getInstance(this).setStream(wallpaperStream);
							}
							finally {
								wallpaperStream.close();
							}
						} 
						catch (IOException e2) {
							wallpaperPending = false;
							Toast.makeText(this,	R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	private ActivityHolder photoHelper = null;

	/**
	 * Set around direct WallpaperManager writes and cleared by WallpaperReceiver after its toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Field initializers run in order, so this starts equal to captionsAllowed; onCreate and
	 * onRestoreInstanceState overwrite it from saved state.
	 */
	private boolean captionsShown = captionsAllowed;

	/**
	 * Fetched in onCreate and handed to each fragment the adapter creates.
	 */
	private ImageCache imageCache = null;
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset) {
		// During a swipe the page leaving (position) and the one entering (position + 1) both get
		// the current caption state.
		refreshFragment(position, captionsShown, false);
		refreshFragment(position + 1, captionsShown, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;
		refreshFragment(position, captionsShown, false);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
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
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed ()
	{
		super.onBackPressed();
	}

	/**
	 * Acts on the pager's current page; the groups match onCreateContextMenu, with 1 for wallpaper
	 * and 3 for share, and unmatched items go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean used;
		int index;

		used = false;

		index = pager.getCurrentItem();

		if (index != -1) {
			switch (item.getGroupId()) {
			// Group 2 is consumed with no action.
			case 1:
				used = true;
				if (wallpaperAllowed) {
					checkStoragePermission();
				}
				
				break;

			case 2:
				used = true;
				break;

			case 3:
				used = true;
				if (shareAllowed) {
					Intent shareIntent = createShareIntent(index);
		
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}				
				
				break;
			}
		}

		if (!used) {
			used = super.onContextItemSelected(item);
		}

		return used;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent;
		Bundle extras;
		
		IntentFilter filter;
		
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery84033_activity_title);
		
		// A saved bundle without the key defaults to showing captions.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsShown = captionsAllowed;
		}
		
		imageCache = ImageCache.getInstance(this);
		
		filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered before any wallpaper action can raise wallpaperPending; onDestroy unregisters
		// it.
		registerReceiver(wallpaperReceiver, filter);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);

		// Converts a 20 dp page gap to pixels for the screen, for example 40 px at density 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics()));

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		if (useIntentIndex) {
			// Set index to requested position index if any.
			intent = getIntent();
			extras = intent.getExtras();
			int indexPosition = -1;
			
			if (extras != null) {
				// A missing extra or -1 leaves the pager on its first page; false makes the jump
				// without animation.
				indexPosition = extras.getInt("index_position", -1);
			}

			if (indexPosition != -1) {
				pager.setCurrentItem(indexPosition, false);
			}
		}
		
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		landator.bathroom.decor.AdLoader.loadAd(this, adLayout, landator.bathroom.decor.ads.AdConfig.CONTENT);
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Items use item id 0 with distinct group ids, so onContextItemSelected dispatches on the
		// group.
		if (wallpaperAllowed) {
				menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareAllowed) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
		
	}

	/**
	 * Inflates the XML menu, removes the items for disabled features, then adds share in code so
	 * it always shows in the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsAllowed) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperAllowed) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// The share item is added with R.id.share so onOptionsItemSelected can match it.
		if (shareAllowed) {
			android.view.MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);

			if (share != null) {
				share.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (share != null) {
					share.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Created with the activity and shared by the register call in onCreate and the unregister
	 * call in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean used;
		int index;
		
		used = false;
		
		switch (item.getItemId()) {
		case R.id.share:
			index = pager.getCurrentItem();
			startActivity(createShareIntent(index));
			used = true;
			break;

		case R.id.captions: {
			PhotoViewerFragment fragment;

			// Pages created later read captionsShown through getItem, so only existing fragments
			// need an update here.
			captionsShown = !captionsShown;

			index = pager.getCurrentItem();
			refreshFragment(index, captionsShown, true);
			
			// The current page gets high priority above, and the other pages are updated through
			// fragmentCache, skipping entries whose weak reference was cleared or collected.
			for (int i = 0; i < adapter.getCount(); ++i) {
				fragment = null;
	
				if (adapter.fragmentCache.get(i) != null) {
					fragment = (PhotoViewerFragment) adapter.fragmentCache.get(
							i).get();
				}
	
				if ((i != index) && (fragment != null)) {
					fragment.setCaptionVisible(captionsShown, false);
				}
			}
	
			used = true;
		}	
			break;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			
			used = true;
			break;
		}
		
		if (!used) {
			used = super.onOptionsItemSelected(item);
		}
		
		return used;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// An empty grant array means the request was cancelled; on grant it applies whichever page
		// is current when the result arrives.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted, so apply the wallpaper.
				applyWallpaper(pager.getCurrentItem());

			}
			return;
		}
		}
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Also restored here for activities recreated without passing a bundle through onCreate,
		// defaulting to true when the key is absent.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (outState != null) {
			// Saved under the "CaptionState" key read by onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsShown);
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

	@Override
	protected void setContentView() {
		// The photo_main layout holds the pager and ad container that onCreate looks up by id.
		setContentView(R.layout.photo_main);
	}

	/**
	 * The <code>PagerAdapter</code> serves the fragments when paging.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps each page position to a weak reference to its last instantiated fragment, so the
		 * map never keeps fragments alive after the adapter drops them.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// The reference is cleared but its map entry stays, so later lookups find a reference
			// whose get() returns null.
			super.destroyItem(container, position, view);

			WeakReference<Fragment> refr = fragmentCache.get(position);
			if (refr != null) {
				refr.clear();
			}
		}

		@Override
		public int getCount() {
			// The page count always matches the number of photo file entries, read from resources
			// on each call.
			return (getResources().getStringArray(R.array.Gallery84033_photo_files).length);
		}

		@Override
		public Fragment getItem(int index) {
			PhotoViewerFragment result = null;
			Resources res = Gallery84033_Content.this.getResources();

			if (res != null) {
				String[] photos = res
						.getStringArray(R.array.Gallery84033_photo_files);
				String[] titles = res
						.getStringArray(R.array.Gallery84033_photo_titles);
				String[] captions = res
						.getStringArray(R.array.Gallery84033_photo_captions);

				if ((photos != null) && (titles != null)
						&& (captions != null)) {
					// Titles and captions are indexed in parallel with photos, so all three arrays
					// need at least as many entries as the photo list.
					result = PhotoViewerFragment.newInstance(
							"Gallery84033/gallery_581167_182190_84033/" + photos[index], titles[index],
							captions[index], captionsShown, Gallery84033_Content.this.imageCache);
				}
			}

			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoViewerFragment result = (PhotoViewerFragment) super
					.instantiateItem(container, position);

			if (result != null) {
				// Any earlier reference for this position is cleared and replaced, whether the
				// returned fragment is new or reused.
				WeakReference<Fragment> refr = fragmentCache.get(position);
				if (refr != null) {
					refr.clear();
				}

				fragmentCache
						.put(position, new WeakReference<Fragment>(result));
			}

			return result;
		}
	}

}
