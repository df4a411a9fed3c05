/*
 * Lists the app's bundled photos as square thumbnails in a grid, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and gives the adapter a layout manager; the adapter binds each name
 * to a cached image. The wallpaper action first makes sure storage-write permission is held and
 * keeps the chosen position across the asynchronous request. It then either streams the asset
 * straight to WallpaperManager, or copies it to the public Pictures folder, registers it with
 * MediaStore and opens a "set as" chooser. A broadcast receiver shows a success toast only while a
 * direct wallpaper write is pending.
 */
package landator.bathroom.decor;

import android.app.Activity;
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
import android.content.res.AssetManager;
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

public class Gallery84035 extends AndromoActivity {
	private static ActivityHelper navigationHelper = new ActivityHelper();
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	
	/**
	 * -1 means no theme has been chosen yet; onCreate then reads it from the saved preferences.
	 */
	int themeId = -1;
	/**
	 * Set to 2 before a storage permission request so that the rationale dialog requests with the
	 * code onRequestPermissionsResult handles.
	 */
	int permissionRequestCode;
	/**
	 * Position of the photo waiting for wallpaper permission; it carries the choice over to
	 * onRequestPermissionsResult.
	 */
	private int pendingItemId;
	private int selectedIndex = -1;
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set true only just before a direct WallpaperManager write. It is cleared by the receiver on
	 * the next wallpaper-changed broadcast, or on IOException, so the success toast shows at most
	 * once per write.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Edge length in pixels of each square thumbnail. It is computed in onCreate before the
	 * adapter is created, because the holders read it when they size their image views.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
	private int layoutType = 1;
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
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
		return navigationHelper.isParentReachable(this, "material");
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
	public boolean onContextItemSelected(MenuItem item) {
		boolean succeeded = true;
		// The item id is the adapter position stored by onCreateContextMenu. Group 1 is the
		// wallpaper entry and group 3 the share entry; -1 is RecyclerView.NO_POSITION, which has
		// no photo behind it.
		int id = item.getItemId();
		if (id != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					permissionRequestCode = 2;
					pendingItemId = id;
					// With permission already held the wallpaper is set at once. Otherwise a
					// rationale dialog or a direct request runs, and onRequestPermissionsResult
					// finishes the job.
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener =
								new DialogInterface.OnClickListener() {			      
								    public final void onClick(DialogInterface dialog, int button) {
								    	// Only the OK button requests permission; Cancel shares
								    	// this listener but falls through the switch, so nothing
								    	// is set.
								    	switch(button) {
								    	case DialogInterface.BUTTON_POSITIVE:
								    		ActivityCompat.requestPermissions(Gallery84035.this,
								    			new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								    		break;
								    	}
								    }
								};
							new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
						} else {
							ActivityCompat.requestPermissions(this,
								new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						setPhotoAsWallpaper(pendingItemId);
					}
				}
				break;
			case 2:
				break;
			case 3:
				Intent intent = null;
				if (shareEnabled) {
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					String photoPath = getPhotoPath(id);
					// An empty path means the array entry has no file, so no share chooser is
					// started.
					if (photoPath != "") {
						// The asset-relative path is appended to the app's file provider
						// authority, so the receiving app reads the photo through that provider,
						// not from a file on disk.
						Uri uri = Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + photoPath);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent = Intent.createChooser(intent, getString(R.string.share_using));
					} else {
						intent = null;
					}
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			default:
				succeeded = super.onContextItemSelected(item);
				break;
			}
		} else {
			succeeded = super.onContextItemSelected(item);
		}
		return succeeded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		if (themeId == -1) {
			themeId = PreferenceHelper.getThemeId(this);
		}
		setToolbarTitle(R.string.Gallery84035_activity_title);
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager)getSystemService(Activity.WINDOW_SERVICE);  
			Display display = wm.getDefaultDisplay();
			// Worked case, 1920x1080 display: min(640, 360) = 360, columns = 1920 / 360 = 5. 5 <
			// 5.33, so columns becomes 6 and the size becomes 1920 / 6 = 320. The rounding up
			// makes the row fill the whole width exactly. On 1080x1920 it stays 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < ((double)display.getWidth() / thumbnailSize)) {
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			// layoutType 1 gives the grid; 0 and any other value fall back to a single-column
			// list.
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
			// Spacing decoration is added only for the grid layout.
			if (layoutType == 1) {
				RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this);
				recyclerView.addItemDecoration(itemDecoration);
			}
			recyclerView.setAdapter(adapter);
		}
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults) {
		switch (requestCode) {
		case 2:
			// An empty result array, as when the request is interrupted, leaves the wallpaper
			// unchanged, and so does a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setPhotoAsWallpaper(pendingItemId);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);		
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
	 * Adapter over the thumbnail name array; its field initialisers read the enclosing activity's
	 * resources, so it can only be built after the activity has its context.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageCache imageLoader = null;
		int photoArrayId = R.array.Gallery84035_photo_index_files;
		Resources resources = getResources();
		/**
		 * Positions in this array are also used to index the full-size array in getPhotoPath, so
		 * both arrays must list the photos in the same order.
		 */
		String[] photoNames = resources.getStringArray(photoArrayId);
		private Context context;
		private final LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
		}
		
		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
			if ((thumbHolder != null) && (thumbHolder.thumbnail != null)) {
				// The tag records which image this view is waiting for while a load may still be
				// pending. A cache hit sets the drawable at once and clears the tag.
				String imageName = "Gallery84035/gallery_581167_182190_84035/" + photoNames[position];
				ImageLoadTask loadTask = new ImageLoadTask(thumbHolder.thumbnail, imageName);
				thumbHolder.thumbnail.setTag(imageName);
				BitmapDrawable bitmap = imageLoader.load(imageName, loadTask);
				if (bitmap != null) {
					thumbHolder.thumbnail.setImageDrawable(bitmap);
					thumbHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				// The long-press menu is attached only when it would hold at least one entry.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}
			
			@Override
			public final void onClick(View v) {
				int position = getAdapterPosition();
				try {
					// The detail activity is looked up by name; if the class cannot be found, the
					// tap does nothing. CLEAR_TOP reuses an existing instance in the task, and
					// index_position tells it which photo to show.
					Class<?> intentClass = Class.forName("landator.bathroom.decor.Gallery84035_Content");
					Intent intent = new Intent(Gallery84035.this, intentClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery84035.this, intent);
				} catch (ClassNotFoundException ignored) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id, which onContextItemSelected reads
				// back as the photo index.
				int id = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, id, 0, R.string.photo_context_menu_share);
				}
			}
		}
		
	} // End subclass
	
	private Uri exportPhoto(int id, boolean forWallpaper) {
		File file = null;
		String assetPath = getPhotoPath(id);
		if (assetPath != "") {
			Uri uri = Uri.parse(assetPath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. "photo.jpg" gives ".jpg"; a null name or
				// one without a dot gives ".jpg".
				String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
				String displayName = "image";
				// A wallpaper copy is named "wallpaper" plus the asset's extension, for example
				// "wallpaper.png".
				if (forWallpaper) {
					displayName = "wallpaper";
					if ((fileName != null) && !"".equals(fileName)) {
						extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
					} else {
						extension = ".jpg";
					}
				} else if ((fileName != null) && !"".equals(fileName)) {
					displayName = fileName;
				} else {
					extension = ".jpg";
				}
				File directory = null;
				// getExternalStoragePublicDirectory only exists from API 8, so older releases
				// build the same path by hand.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStorageDirectory() +
						File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Bathroom Decor");
				} else {
					directory = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
				}
				if (!directory.exists()) {
					directory.mkdirs();
				}
				String destFile = directory.getAbsolutePath();
				if (destFile != null) {
					destFile = uniqueFileUri(destFile, displayName, extension);
				}
				Uri result = null;
				if (destFile != null) {
					result = Uri.parse(destFile);
					if (result != null) {
						file = new File(result.getPath());
					}
				}
				if (file != null) {
					try {
						AssetManager assetManager = getResources().getAssets();
						// openFd only works for assets stored uncompressed; for others it throws
						// an IOException, and the method then returns null.
						AssetFileDescriptor descriptor = assetManager.openFd(assetPath);
						copyAsset(descriptor, file);
						// The scan makes the copy appear in MediaStore, where setPhotoAsWallpaper
						// later looks it up by path.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Maps an adapter position to an asset-relative path; a blank array entry gives "", and a
	 * position past the end of the array throws.
	 */
	private String getPhotoPath(int id) {
		String[] files = getResources().getStringArray(R.array.Gallery84035_photo_files);
		return (!"".equals(files[id])) ?
			"Gallery84035/gallery_581167_182190_84035/" + files[id] : "";
	}
	
	private static String uniqueFileUri(String baseDir, String baseName, String extension) {
		String fullFileName = baseName + extension;
		File checkFile = new File(baseDir, fullFileName);
		int attempt = 0;
		while (checkFile.exists()) {
			++attempt;
			fullFileName = baseName + attempt + extension;
			checkFile = new File(baseDir, fullFileName);
		}
		return "file://" + baseDir + File.separator + fullFileName;
	}
	
	private static void copyAsset(AssetFileDescriptor inputFileDescriptor, File outputFile)
		throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			// Copies in 8 KB chunks until read returns -1; both streams are closed in the finally
			// block, and any IOException is rethrown to the caller.
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(inputFileDescriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(outputFile));
			while (true) {
				int n = input.read(buffer);
				if (n == -1) {
					break;
				}
				output.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Sets photo id as the wallpaper. Before Gingerbread, when WallpaperSupport reports no
	 * support, it writes the asset straight to WallpaperManager. Otherwise it exports a copy and
	 * hands a MediaStore URI to a "set as" chooser.
	 */
	private void setPhotoAsWallpaper(int id) {
		Uri uri = null;
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
				!WallpaperSupport.isSupported()) {
				String assetPath = getPhotoPath(id);
				if (assetPath != "") {
					try {
						// The flag is raised before the write so the broadcast that the write
						// triggers finds it set and shows the success toast.
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(Gallery84035.this).setStream(inputStream);
						} finally {
							inputStream.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery84035.this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				String assetPath = getPhotoPath(id);
				if (assetPath != "") {
					// wallpaperEnabled is always true here, so the copy is exported under the
					// "wallpaper" name.
					Uri sourceUri = exportPhoto(id, wallpaperEnabled);
					if (sourceUri == null) {
						Toast.makeText(Gallery84035.this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
						return;
					}
					File file = new File(sourceUri.getPath());
					String displayName = file.getAbsolutePath();
					// Looks for an existing MediaStore row whose DATA column matches the copy's
					// path; if none is found yet, a row is inserted for the file when it exists on
					// disk.
					String selection = MediaStore.Images.Media.DATA + "=? ";
					String[] selectionArgs = new String[] { displayName };
					String[] projection = new String[] { MediaStore.Images.Media._ID };
					ContentResolver resolver = getContentResolver();
					Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        						projection, selection, selectionArgs, null);
					if (c != null && c.moveToFirst()) {
						int rowId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
					    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					    uri = Uri.withAppendedPath(baseUri, String.valueOf(rowId));
					} else {
						if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, displayName);
							uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					// The cursor is closed on both the found and the not-found path.
					if (c != null) {
						c.close();
					}
					if (uri != null) {
						// ATTACH_DATA offers the image to apps that can use it, such as wallpaper
						// pickers. NEW_TASK is added to the chooser intent.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent setAs = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						setAs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(setAs);
						} catch (ActivityNotFoundException e) {
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(Gallery84035.this);
							} else {
								try {
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											InputStream inputStream = getResources().getAssets().open(assetPath);
											try {
												WallpaperManager.getInstance(Gallery84035.this).setStream(inputStream);
											} finally {
												inputStream.close();
											}
										} catch (IOException e2) {
											wallpaperPending = false;
											Toast.makeText(Gallery84035.this, R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e2) {
									// Ignore
								}
							}
						}
					}
				}
			}
		}
	}

}
