/*
 * Shows the gallery's photos, which are bundled as app assets, in a swipeable pager, and offers
 * share, caption toggling and set-as-wallpaper for the current photo from the options and context
 * menus. Each page's file name, title and caption come from parallel string-array resources. Pages
 * are built by an inner FragmentStatePagerAdapter that keeps weak references to live fragments, so
 * a caption change can be pushed to pages already built. Setting a wallpaper first passes a
 * storage-permission check, then either streams the asset into WallpaperManager or copies it to
 * public Pictures storage and offers a "set as" chooser for the media-store entry. A receiver
 * registered in onCreate and unregistered in onDestroy turns the wallpaperPending flag into a
 * success toast.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery84035_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Both the adapter and the pager are assigned in onCreate, and the menu handlers, page
     * callbacks and permission result all read them.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;


    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean seekToIntentIndex = true;
    /**
     * Read once when the activity is constructed. It hides the wallpaper menu entries, gates
     * setAsWallpaper, and is also passed as the forWallpaper argument of exportPhotoToStorage.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;

    private boolean captionsAvailable = true;


    /**
     * The same final instance is registered in onCreate and unregistered in onDestroy, so both
     * calls refer to one receiver.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();

    private ActivityHolder activityHolder = null;

    /**
     * Set to true just before a direct WallpaperManager.setStream call. It is cleared either when
     * that call throws an IOException or when the receiver shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * This initial value is overwritten in onCreate, from the saved state or from
     * captionsAvailable, before any fragment is built.
     */
    private boolean captionsVisible = captionsAvailable;

    /**
     * Obtained in onCreate before the adapter is created, and handed to every fragment that
     * getItem builds.
     */
    private ImageCache imageCache = null;


    private Uri exportPhotoToStorage(int position, boolean forWallpaper) {
        File outFile = null;
        Uri outUri = null;

        // An empty path means position is out of range or the array entry is blank, and in that
        // case nothing is exported.
        String assetPath = getPhotoAssetPath(position);

        if (assetPath != "") {

    	/*
	    * Generate a unique output URI, then translate the URI into a file object.
	    */

            Uri asset = Uri.parse(assetPath);

            if (asset != null) {

                String fileTitle = asset.getLastPathSegment();

                // The extension keeps its leading dot and is taken from the last dot, so "a.b.png"
                // gives ".png". A name with no dot falls back to ".jpg".
                String extension = fileTitle != null && fileTitle.contains(".") ? fileTitle.substring(fileTitle.lastIndexOf(".")) : ".jpg";

                // For a wallpaper the file name is always "wallpaper", keeping the asset's
                // extension. For example, "beach.png" is exported as "wallpaper.png", and if that
                // file already exists, as "wallpaper1.png".
                if (forWallpaper) {
                    if (fileTitle != null && !"".equals(fileTitle)) {
                        extension = fileTitle.contains(".") ? fileTitle.substring(fileTitle.lastIndexOf(".")) : ".jpg";
                        fileTitle = "wallpaper";
                    } else {
                        extension = ".jpg";
                        fileTitle = "wallpaper";
                    }
                } else if (fileTitle == null || "".equals(fileTitle)) {
                    extension = ".jpg";
                    fileTitle = "image";
                }

                /*
                * Pick the public pictures directory for the app, create a file URI in it and
                * get its file object.
                */

                File destDir = null;

                // From FROYO onward the platform's public Pictures directory is used. Older builds
                // build the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory
                            (Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
                }
                else {
                    destDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Bathroom Decor");
                }

                // The result of mkdirs is not checked. If the directory is still missing, opening
                // the output stream throws an IOException, and the catch below turns that into a
                // null result.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                String localFilePath = destDir.getAbsolutePath();

                if (localFilePath != null) {
                    localFilePath = uniqueFileUri(localFilePath, fileTitle, extension);
                }

                if (localFilePath != null) {

                    outUri = Uri.parse(localFilePath);

                    if (outUri != null) {
                        outFile = new File(outUri.getPath());
                    }

                }

            }

            /*
             * Copy the asset into the output file.
             */

            if (outFile != null) {

                try {

                    // AssetManager.openFd works only on assets stored uncompressed in the package.
                    // For a compressed asset it throws an IOException, which is caught below and
                    // leaves no copy and a null result.
                    AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);

                    copyAssetToFile(afd, outFile);

                    // Ask the media scanner to scan the new file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));

                } catch(IOException e) {
                    e.printStackTrace();
                    outUri = null;
                }

            }
        }

        // outUri is set before the copy is attempted, and cleared when the copy throws. It is
        // null too when there is no asset path or no output file could be chosen.
        return outUri;

    }


    /*
     * Returns a file URI in dir for name + ext, appending a counter to the name while a file
     * with that name already exists.
     */
    private static String uniqueFileUri(String dir, String name, String ext) {

        // The counter starts at 0 and is only raised on a name clash, so the first suffix tried is
        // 1. For example, if wallpaper.jpg and wallpaper1.jpg both exist, the result ends in
        // wallpaper2.jpg.
        int counter = 0;

        // Create the initial file name
        String currentName = name + ext;

        // Create a file object for the current dir and the current name
        File localName = new File(dir, currentName);

        // If the file already exists, keep trying new names until the name is unique
        while (localName.exists()) {

            counter++;

            // Create the next name to try by appending the counter and the extension.
            currentName = name + counter + ext;

            localName = new File(dir, currentName);

        }

        // The Uri string is built by plain concatenation, not by Uri encoding. The caller reads it
        // back with Uri.parse and getPath.
        return "file://" + dir + File.separator + currentName;

    }

    /**
     * This code is matched in onRequestPermissionsResult to resume setting the wallpaper once
     * storage access is granted.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 2;

    /**
     * Holds the same value as PERMISSION_REQUEST_STORAGE. The rationale dialog reads this field,
     * while the direct request uses the constant.
     */
    private int storagePermissionRequestCode;

    /**
     * If write access to external storage is already granted, this sets the current page as
     * wallpaper at once. Otherwise it requests the permission, showing a rationale dialog first
     * when the platform asks for one. On a grant, onRequestPermissionsResult sets the wallpaper
     * for whichever page is current at that moment.
     */
    private void requestStoragePermissionThenSet() {
        storagePermissionRequestCode = PERMISSION_REQUEST_STORAGE;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Only the positive button starts the permission request. Cancel just
                        // closes the dialog, so no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery84035_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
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
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_STORAGE);
            }
        } else {
            // Permission is already available, can go ahead and save and set
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /*
     * Updates the caption state of the fragment at pos, if pos is a valid page.
     */
    private void refreshPageFragment(int pos, boolean showCaption, boolean animate) {
        // This bounds check lets onPageScrolled pass position + 1 even on the last page, and it
        // ignores -1.
        if (pos >= 0 && pos < pagerAdapter.getCount()) {

            // Asks the adapter for the fragment at pos. This returns the one it already holds or
            // builds one through getItem, and it also refreshes that position's weak reference in
            // fragmentRefs.
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);

            if (frag != null) {
                frag.setCaptionVisible(showCaption, animate);
            }

        }
    }



    /**
     * Copies every byte from the asset descriptor's stream into outFile. Any IOException is logged
     * and rethrown, so exportPhotoToStorage can return null instead of a Uri to a partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

		/*
         * Open the input file through the asset descriptor and open the output file locally. To copy
		 * the file, read the input file in 8k chunks. When the read returns -1, end of file has
		 * been reached. This works for binary and text files
		 */
            in = new BufferedInputStream(afd.createInputStream());

            out = new BufferedOutputStream(new FileOutputStream(outFile));

            byte[] buffy = new byte[8192];

            int size = 0;

            // read returns the number of bytes actually filled, and only that many are written. A
            // return of -1 marks the end of the asset.
            while ((size = in.read(buffy)) != -1) {
                out.write(buffy, 0, size);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e; // rethrow after logging
        } finally {

            // The streams are closed in the finally block, so they are released on both the
            // success path and the error path. Closing the output also flushes its buffer.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e; // rethrow after logging
            }

        }

    }


	/*
	 * Context menu items
	 */


    private Intent createShareIntent(int position) {
        // Returns a chooser that wraps an ACTION_SEND for the asset, or null when sharing is off
        // or there is no asset at position.
        Intent intent = null;

        if (shareEnabled) {

            Uri shareUri = null;

            if (shareEnabled) {

                intent = new Intent(Intent.ACTION_SEND);

                // The type is always declared as image/jpeg, whatever the asset's extension.
                intent.setType("image/jpeg");

                String assetPath = getPhotoAssetPath(position);

                if (assetPath != "") {
                    // The stream is addressed through the app's content provider authority
                    // followed by the asset-relative path, so no copy to storage is needed for
                    // sharing.
                    shareUri = Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + assetPath);

                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);

                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }

            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }

        }
        return intent;

    }


    /**
     * Returns the asset folder prefix plus the file name from the photo_files array. It returns ""
     * when position is outside the array or the entry is empty, and callers test for that empty
     * result to skip their work.
     */
    private String getPhotoAssetPath(int position) {

        String assetPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery84035_photo_files);

        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            assetPath = "Gallery84035/gallery_581167_182190_84035/" + photoFiles[position];
        }

        return assetPath;
    }


    /*
     * Sets the photo at that position as wallpaper, either directly through the WallpaperManager
     * or by exporting it to external storage and offering a "set as" chooser for it.
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int position) {

        if (wallpaperEnabled) {

            // Below GINGERBREAD, when WallpaperSupport reports no support, the asset stream is
            // handed straight to WallpaperManager. Every other case goes through the
            // export-and-chooser path below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported()) {

                String assetPath = getPhotoAssetPath(position);

                if (assetPath != "") {

                    try {

                        // Marking the change as pending before setStream lets the
                        // WALLPAPER_CHANGED receiver show the success toast once the system
                        // applies it.
                        wallpaperPending = true;

                        InputStream photoStream = getResources().getAssets().open(assetPath);

                        WallpaperManager wmgr = WallpaperManager.getInstance(this);

                        try {
                            wmgr.setStream(photoStream);
                        } finally {
                            photoStream.close();
                        }

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }

            } else if (wallpaperEnabled) {

                String assetPath = getPhotoAssetPath(position);

                if (assetPath != "") {

                    // wallpaperEnabled is true on this path, so the file is exported under the
                    // name "wallpaper".
                    Uri exportedUri = exportPhotoToStorage(position, wallpaperEnabled);
                    if (exportedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Uri fileUri = null;

                    /*
                     * Look up the exported file in the media store, adding it if it is missing.
                     */
                    File localFile = new File(exportedUri.getPath());

                    String localFileAbsolutePath = localFile.getAbsolutePath();

                    // Matches the media-store row whose DATA column equals the exported file's
                    // absolute path.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{localFileAbsolutePath}, null);

                    // An existing row gives a content Uri made of the _ID appended to the images
                    // collection Uri. Without a row, a new one is inserted for the file if it
                    // exists. If neither applies, fileUri stays null and no chooser is shown.
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (localFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, localFileAbsolutePath);
                        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (c != null) {
                        c.close();
                    }

                    if (fileUri != null) {

                        // ACTION_ATTACH_DATA with an image type lets the user pick an app that can
                        // use the image, such as a wallpaper setter. The "mimeType" extra repeats
                        // the type for receivers that read it there.
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA)
                                .setDataAndType(fileUri,"image/*")
                                .putExtra("mimeType", "image/*");

                        wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add the required flag

                        try {
                            startActivity(wallpaperIntent);
                        } catch (ActivityNotFoundException e) {

                            // When no activity can handle the chooser, WallpaperSupport's fallback
                            // is shown if it has one. Otherwise the asset is streamed directly
                            // into WallpaperManager, as in the pre-GINGERBREAD branch.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {

                                try {


                                    if (assetPath != "") {

                                        try {

                                            wallpaperPending = true;

                                            InputStream photoStream = getResources().getAssets().open(assetPath);

                                            WallpaperManager wmgr = WallpaperManager.getInstance(this);

                                            try {
                                                wmgr.setStream(photoStream);
                                            } finally {
                                                photoStream.close();
                                            }

                                        } catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } catch (NullPointerException ex) {
                                }

                            }
                        }
                    }
                }
            }
        }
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
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Shared by every instance of this activity and used only to decide whether the parent screen
     * is reachable.
     */
    private static ActivityHelper themeHelper = new ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.photo_viewer_options_menu, menu);


        if (menu != null) {

            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

        }


        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE,
                    R.id.share,
                    Menu.NONE,
                    R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    /*
     * Inner class (pager adapter)
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each page position to a weak reference to its fragment, filled in instantiateItem
         * and cleared in destroyItem. Cleared entries stay in the map, so a lookup can yield a
         * reference whose get() returns null. onOptionsItemSelected walks this map to update
         * captions.
         */
        Map<Integer, WeakReference<android.support.v4.app.Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<android.support.v4.app.Fragment>>();


        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }


        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
    	/*
    	 * Drop the cached reference to the destroyed fragment.
    	 */
            super.destroyItem(container, position, object);
            // Only the reference's target is cleared, and the map entry stays. The next
            // instantiateItem for this position replaces it.
            WeakReference<android.support.v4.app.Fragment> ref = fragmentRefs.get(position);
            if (ref!=null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {

            // The page count is the length of photo_files. getItem indexes the titles and captions
            // arrays with the same position, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Gallery84035_photo_files).length;
        }


        @Override
        public final android.support.v4.app.Fragment getItem(int position) {

            PhotoViewerFragment frag = null;

            Resources res = getResources();

            if (res != null) {

                String[] imageAssets = res.getStringArray(R.array.Gallery84035_photo_files);
                String[] imageTitles = res.getStringArray(R.array.Gallery84035_photo_titles);
                String[] imageCaptions = res.getStringArray(R.array.Gallery84035_photo_captions);


                if (imageAssets != null && imageTitles != null && imageCaptions != null) {

                    String path = "Gallery84035/gallery_581167_182190_84035/" +
                            imageAssets[position];

                    String title = imageTitles[position];
                    String caption = imageCaptions[position];

                    frag = PhotoViewerFragment.newInstance(path, title, caption, captionsVisible, imageCache);
                }
            }

            return frag;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) fragment;

                WeakReference<android.support.v4.app.Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<android.support.v4.app.Fragment>(frag));
            }

            return fragment;
        }

    }



    private final class WallpaperChangedReceiver extends BroadcastReceiver {


        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The default of true applies when the bundle has no "CaptionState" entry.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float offset) {
        refreshPageFragment(position, captionsVisible, false);
        refreshPageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView=null;
        // Applies the current caption state to the newly selected page without animation.
        refreshPageFragment(position, captionsVisible, false);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery84035_activity_title);



        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }

        imageCache = ImageCache.getInstance(this);

        // The receiver only reacts to the system's wallpaper-changed broadcast.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts a 20 dp page gap to pixels for this screen. For example, at a density of 2.0 it
        // becomes 40 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (seekToIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            // Without the extra, or when it is -1, the pager stays on its first page.
            int startPosition = -1;
            if (extras != null) {
                startPosition = extras.getInt("index_position", -1);
            }
            if (startPosition != -1) {
                pager.setCurrentItem(startPosition, false);
            }
        }



        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout),
                landator.bathroom.decor.ads.AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;

        // The action applies to the page currently shown, not to the view that opened the menu.
        int position = pager.getCurrentItem();

        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestStoragePermissionThenSet();
                    }
                    result = true;
                    break;
                case 2:
                    // Group 2 is consumed without any action.
                    result = true;
                    break;
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                }
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result  = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                result = true;
                break;
            case R.id.captions:
                captionsVisible = !captionsVisible;

                int current = pager.getCurrentItem();

                refreshPageFragment(current, captionsVisible, true);

			/*
			 * Update the other cached fragments without animation.
			 */
                for (int pos = 0; pos < pagerAdapter.getCount(); pos++) {
                    WeakReference<android.support.v4.app.Fragment> ref = pagerAdapter.fragmentRefs.get(pos);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (ref!=null?ref.get():null);
                    if (pos!=current && fragment!=null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                result = true;
                break;
            case R.id.set_as_wallpaper:
                requestStoragePermissionThenSet();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A denial does nothing here. The user can pick the wallpaper action again to
                    // repeat the request.
                    setAsWallpaper(pager.getCurrentItem());
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
