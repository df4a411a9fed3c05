/*
 * Shows a swipeable pager of photos that ship as app assets and are listed in string-array
 * resources, and lets the user share the current photo or set it as wallpaper. The activity builds
 * a fragment-state pager adapter; each fragment gets an asset path, a title, a caption, the
 * caption flag and the shared image cache, and weak references to live fragments let a caption
 * toggle reach every page. Setting a wallpaper first checks storage write permission, then copies
 * the asset into public Pictures, finds or adds it in the media store and offers it to a system
 * "attach data" chooser, or else writes it straight to the WallpaperManager. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, shows a success toast only while such a
 * direct write is pending. Caption visibility is kept across recreation in the saved-instance
 * bundle.
 */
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import landator.bathroom.decor.ads.AdConfig;

public class Gallery84031_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares it; in this class it is used only by
     * isParentReachable.
     */
    private static ActivityHelper featureChecker = new ActivityHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int currentIndex = -1;
    /**
     * Nothing in this class sets it to false, so onCreate always reads the index_position extra.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Read once when the activity is built; it gates the context menu entry, the options menu item
     * and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private ActivityHolder pendingOperation = null;
    /**
     * Set to true just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperSetReceiver, so wallpaper changes made elsewhere produce no success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Only a starting value; onCreate always overwrites it, from the saved bundle or from
     * captionsAvailable.
     */
    private boolean captionsVisible = this.captionsAvailable;
    /**
     * Fetched in onCreate and handed to each fragment the adapter creates.
     */
    private ImageCache imageCache = null;
    /**
     * Set to 2 before each request, the same code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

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
        return featureChecker.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean eventHandled = true;
        // The current pager page, not the view the menu was opened on, decides which photo is
        // acted on.
        int selectedPhotoId = this.viewPager.getCurrentItem();
        if (selectedPhotoId != -1) {
            // Group 1 (wallpaper) and group 3 (share) match the ids added in onCreateContextMenu;
            // group 2 is consumed with no action, and other groups go to the superclass.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWritePermissionAndSave();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(selectedPhotoId);
                        // createShareIntent returns null when the index has no asset, and then
                        // nothing is started.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                default:
                    eventHandled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            eventHandled = super.onContextItemSelected(menuItem);
        }
        return eventHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84031_activity_title);

        // After recreation the saved caption flag wins, with true if the key is absent; on first
        // launch captions start visible only if they are available.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }

        imageCache = ImageCache.getInstance(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 20 dp to pixels. For example, 20 dp becomes 40 px at density 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // Page events push the caption flag to fragments as they scroll into view.
        viewPager.setOnPageChangeListener(this);
        if (restoreIndexFromIntent) {
            Bundle data = getIntent().getExtras();
            int startingPosition = -1;
            if (data != null) {
                // An absent extra gives -1, which leaves the pager on its first page; otherwise it
                // jumps without a scroll animation.
                startingPosition = data.getInt("index_position", -1);
            }
            if (startingPosition != -1) {
                viewPager.setCurrentItem(startingPosition, false);
            }
        }
        LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, linearLayout, AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // These group ids are what onContextItemSelected switches on, so both places must change
        // together.
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for disabled features are removed from the inflated menu, so onOptionsItemSelected
        // is never reached for them.
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code under R.id.share, the id onOptionsItemSelected matches, and is
        // always shown as an action.
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the WALLPAPER_CHANGED receiver registered in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean eventHandled = true;
        switch (menuItem.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                break;
            case R.id.captions:
                // The new state is animated only on the current page and applied at once, without
                // animation, to every other fragment still alive.
                captionsVisible = !captionsVisible;
                int activeIndex = viewPager.getCurrentItem();
                // Goes through instantiateItem, which returns the existing fragment for that page
                // or creates one.
                setFragmentCaptionVisible(activeIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // The map holds weak references, so pages whose fragment has been destroyed or
                    // collected give null and are skipped; they get the flag when getItem builds
                    // them again.
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentReference != null ? fragmentReference.get() : null);
                    if (i != activeIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // No wallpaperEnabled check is needed here because the item is removed from the
                // menu when it is disabled, and setAsWallpaper checks again.
                requestWritePermissionAndSave();
                break;
            default:
                eventHandled = super.onOptionsItemSelected(menuItem);
                break;
        }

        return eventHandled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same "CaptionState" key as onCreate and onSaveInstanceState, defaulting to
            // true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
            // Read back under this key by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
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
        setContentView(R.layout.photo_main);
    }

    // Copies the photo asset into the public Pictures folder and returns the file URI of the copy,
    // or null when the copy fails.
    private Uri saveToGallery(int photoIndex, boolean isWallpaper) {
        Uri imageUri = null;
        File imageFile = null;

        // An empty path means the index is out of range or its array entry is empty, and then null
        // is returned.
        String assetPath = getPhotoAssetPath(photoIndex);
        if (assetPath != "") {
            imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                String imageName = imageUri.getLastPathSegment();
                // The extension is taken from the last dot, for example "beach.png" gives ".png";
                // a name with no dot gets ".jpg".
                String extension = imageName != null && imageName.contains(".") ? imageName.substring(imageName.lastIndexOf(".")) : ".jpg";
                // For wallpapers the base name becomes "wallpaper" and the asset's extension is
                // kept, so "beach.png" is saved as wallpaper.png, or wallpaper1.png and so on if
                // that name exists.
                if (isWallpaper) {
                    if (imageName != null && !"".equals(imageName)) {
                        extension = imageName.contains(".") ? imageName.substring(imageName.lastIndexOf(".")) : ".jpg";
                        imageName = "wallpaper";
                    } else {
                        imageName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (imageName == null || "".equals(imageName)) {
                    imageName = "image";
                    extension = ".jpg";
                }

                File path = null;
                // On Froyo and later the platform's public Pictures folder is used; earlier
                // versions build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
                }

                if (!path.exists()) {
                    path.mkdirs();
                }

                String absolutePath = path.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = buildUniqueFileUri(absolutePath, imageName, extension);
                }
                if (absolutePath != null) {
                    imageUri = Uri.parse(absolutePath);
                    if (imageUri != null) {
                        imageFile = new File(imageUri.getPath());
                    }
                } else {
                    imageUri = null;
                }
                if (imageFile != null) {
                    AssetManager assetManager = getResources().getAssets();
                    try {
                        // openFd works on the asset path itself, not on the parsed URI.
                        AssetFileDescriptor fileDescriptor = assetManager.openFd(assetPath);
                        copyAssetToFile(fileDescriptor, imageFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy turns into a null result, which setAsWallpaper reports
                        // with a failure toast.
                        imageUri = null;
                    }

                }
            }
        }
        return imageUri;
    }

    private static String buildUniqueFileUri(String basePath, String name, String extension) {
        String filename = name + extension;
        File file = new File(basePath, filename);

        int index = 0;

        while (file.exists()) {
            index++;
            filename = name + index + extension;
            file = new File(basePath, filename);
        }

        return "file://" + basePath + File.separator + filename;
    }

    /**
     * Three paths: if permission is granted the wallpaper is set at once; if a rationale is due a
     * dialog asks first; otherwise the system request is made directly. After a request the result
     * comes back in onRequestPermissionsResult with code 2.
     */
    private void requestWritePermissionAndSave() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String rationaleString = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button dismisses the dialog without requesting the
                            // permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84031_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                // One listener serves both buttons; its switch on the button id decides whether to
                // request.
                new AlertDialog.Builder(this).setMessage(rationaleString).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
            } else {
                // The literal 2 is the same value as permissionRequestCode, so the result lands in
                // the case-2 branch.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled, and nothing is done.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked because just one permission is asked for;
                    // the photo used is the page current when the result arrives.
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The bounds check lets callers pass position + 1 on the last page without effect.
     * instantiateItem either returns the live fragment or creates it via getItem, and records it
     * in fragmentRefs.
     */
    private void setFragmentCaptionVisible(int fragmentIndex, boolean visible, boolean animate) {
        if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount()) {
            PhotoViewerFragment viewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, fragmentIndex);
            if (viewerFragment != null) {
                viewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File outputFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // Copies in 8 KiB chunks: a 20,000-byte asset reads as 8192, 8192 and 3616 bytes, then -1
        // ends the loop.
        byte[] buffer = new byte[8192];
        try {
            InputStream is = fileDescriptor.createInputStream();
            in = new BufferedInputStream(is);
            FileOutputStream fos = new FileOutputStream(outputFile);
            out = new BufferedOutputStream(fos);

            int bytesRead = 0;

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Wraps an ACTION_SEND image/jpeg intent in a chooser, with the asset path appended to the
     * app's asset provider content URI as the stream. It returns null when sharing is off or the
     * index has no asset.
     */
    private Intent createShareIntent(int selectedPhotoId) {
        if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(selectedPhotoId);
                if (assetPath != "") {
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + assetPath));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns "" for an index outside the array or an empty entry, and callers treat "" as no
     * photo. For example, entry "a.jpg" becomes the gallery prefix plus "a.jpg"; the prefix must
     * match the one used in the adapter's getItem.
     */
    private String getPhotoAssetPath(int photoIndex) {
        String assetPath = "";
        String[] photos = getResources().getStringArray(R.array.Gallery84031_photo_files);
        if (photoIndex >= 0 && photoIndex < photos.length) {
            String activityAssetPath = photos[photoIndex];
            if (!"".equals(activityAssetPath)) {
                assetPath = "Gallery84031/gallery_581167_182190_84031/" + activityAssetPath;
            }
        }
        return assetPath;
    }

    private void setAsWallpaper(int photoIndex) {
        if (this.wallpaperEnabled) {
            // Before Gingerbread, when WallpaperSupport reports no support, the asset stream is
            // written straight to WallpaperManager, and wallpaperPending lets the receiver show
            // the success toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported()) {
                String assetPath = getPhotoAssetPath(photoIndex);
                if (assetPath != "") {
                    InputStream imageStream = null;
                    WallpaperManager wallpaperManager = null;
                    try {
                        wallpaperPending = true;
                        imageStream = getResources().getAssets().open(assetPath);
                        wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoAssetPath(photoIndex);
                    if (assetPath != "") {
                        // wallpaperEnabled is true in this branch, so the copy is saved under the
                        // "wallpaper" name.
                        Uri imageUri = saveToGallery(photoIndex, wallpaperEnabled);
                        if (imageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri mediaUri = null;
                        ContentValues values = null;

                        File imageFile = new File(imageUri.getPath());

                        final String imagePath = imageFile.getAbsolutePath();
                        // Look up the saved image in the media store, registering it if it is missing
                        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                                new String[]{Media._ID},
                                Media.DATA + "=? ",
                                new String[]{imagePath},
                                null);
                        // An existing media row is reused by appending its id, for example id 42
                        // gives EXTERNAL_CONTENT_URI/42.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                            Uri baseUri = Media.EXTERNAL_CONTENT_URI;
                            mediaUri = Uri.withAppendedPath(baseUri, "" + id);
                        } else {
                            // Otherwise a row is inserted only if the file is on disk; if no media
                            // URI results, nothing more happens.
                            if (imageFile.exists()) {
                                values = new ContentValues();
                                values.put(Media.DATA, imagePath);
                                mediaUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (mediaUri != null) {
                            Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                            wallpaperIntent.setDataAndType(mediaUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // The chooser is started in a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e2) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    InputStream imageStream = null;

                                    try {
                                        if (assetPath != "") {
                                            imageStream = null;
                                            WallpaperManager wallpaperManager = null;
                                            try {
                                                // Set before the write so the WALLPAPER_CHANGED
                                                // broadcast it causes produces the success toast.
                                                wallpaperPending = true;
                                                imageStream = getResources().getAssets().open(assetPath);
                                                wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(imageStream);
                                                } finally {
                                                    imageStream.close();
                                                }
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException nullExc) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // While dragging, this page and the next one are both on screen, so both get the current
        // caption state without animation.
        setFragmentCaptionVisible(position, captionsVisible, false);
        setFragmentCaptionVisible(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.activeView = null;
        // Keeps the newly selected page in step with the caption toggle without animation.
        setFragmentCaptionVisible(position, captionsVisible, false);
    }

    /**
     * WALLPAPER_CHANGED arrives for any wallpaper change, so the toast is gated by the activity's
     * wallpaperPending flag, which this inner class reads and clears.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * A state pager adapter destroys fragments that leave the screen; fragmentRefs lets the
     * activity reach the fragments that are still alive by page position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions. Weak values do not keep fragments alive, so a lookup can give a
         * cleared reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its entry stays, so later lookups for this position
            // give null until instantiateItem stores a new one.
            WeakReference<Fragment> viewReference = this.fragmentRefs.get(Integer.valueOf(position));
            if (viewReference != null) {
                viewReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count comes from the file array alone; getItem indexes the title and
            // caption arrays by the same position, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery84031_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources adapterResources = getResources();

            if (adapterResources != null) {
                String[] filenames = adapterResources.getStringArray(R.array.Gallery84031_photo_files);
                String[] titles = adapterResources.getStringArray(R.array.Gallery84031_photo_titles);
                String[] captions = adapterResources.getStringArray(R.array.Gallery84031_photo_captions);

                if (filenames != null && titles != null && captions != null) {
                    // The caption flag at creation time is passed in, so newly built pages match
                    // the current toggle.
                    return PhotoViewerFragment.newInstance("Gallery84031/gallery_581167_182190_84031/" + filenames[position], titles[position], captions[position], captionsVisible, imageCache);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object instantiation = super.instantiateItem(container, position);
            if (instantiation != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) instantiation;
                // Any older reference for this position is cleared and replaced by one to the
                // fragment just returned.
                WeakReference<Fragment> viewReference = this.fragmentRefs.get(Integer.valueOf(position));
                if (viewReference != null) {
                    viewReference.clear();
                }
                this.fragmentRefs.put(Integer.valueOf(position), new WeakReference(viewerFragment));
            }
            return instantiation;
        }
    }
}
