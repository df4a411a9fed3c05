/*
 * Shows the gallery's bundled asset photos in a swipeable pager, one fragment per photo, and lets
 * the user toggle captions, share the current photo or set it as wallpaper. The adapter builds
 * each page from three parallel string arrays and keeps weak references to live pages, so a
 * caption toggle can reach pages other than the current one. The caption flag is shared state: it
 * is saved across recreation and reapplied on every scroll and page change. Setting a wallpaper
 * first checks the storage permission, then exports the asset, finds or inserts its media-store
 * row and opens an attach-data chooser, or else writes the asset straight to the wallpaper
 * manager.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import landator.bathroom.decor.ads.AdConfig;

/**
 * Photo viewer over one gallery of bundled asset images, with captions, share and
 * set-as-wallpaper. Implements the pager's page-change listener, whose callbacks follow below.
 */
public class Gallery84036_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * One shared instance for every activity of this class, created in the static block and used
     * only to answer isParentReachable.
     */
    private static ActivityHelper themeHelper;
    int pendingIndex;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex;
    PhotoPagerAdapter photoAdapter;
    PhotoViewPager pager;
    /**
     * Fixed in the constructor from the feature flag. When false, the options item is removed, the
     * context item is not added and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled;
    /**
     * Gates the share options item, the share context item and createShareIntent.
     */
    private boolean shareEnabled;
    /**
     * Serves both as the starting caption state and as the switch that keeps the captions item in
     * the options menu.
     */
    private boolean captionsEnabledByDefault;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver;
    private ActivityHolder pendingRequest;
    /**
     * Set to true just before this activity writes the wallpaper stream and cleared on failure or
     * by the receiver. Wallpaper changes made while it is false show no toast.
     */
    private boolean wallpaperSetPending;
    /**
     * Current caption visibility for all pages. It is passed to each new fragment and pushed to
     * live fragments on scroll, page change and toggle.
     */
    private boolean captionsShown;
    /**
     * Set to 2 by checkStoragePermission, which is the value onRequestPermissionsResult matches.
     */
    private int storagePermissionRequestCode;
    /**
     * Null until onCreate. It must be set before the adapter builds pages, because getItem hands
     * it to every fragment.
     */
    private ImageCache imageCache;

    /**
     * Reacts to the WALLPAPER_CHANGED broadcast by showing one success toast per pending write,
     * then clears the flag so later changes stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Without this check, wallpaper changes from any other source would also show the
            // success toast.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }

        private WallpaperReceiver() {
        }
    }

    /**
     * A state adapter, so fragments for pages far from the current one are destroyed and rebuilt,
     * which is why live pages are tracked separately.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to its current fragment. Entries are cleared on destroy but never
         * removed, so a lookup can return a reference whose target is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        @Override
        public final int getCount() {
            // Reads the files array again on every call. Its length sets the page count, so the
            // titles and captions arrays need at least as many entries, or getItem indexes past
            // their end.
            return Gallery84036_Content.this.getResources().getStringArray(R.array.Gallery84036_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null when resources or any of the three arrays are missing. Otherwise the
            // asset path is the gallery folder prefix plus the file name at the same position as
            // its title and caption.
            PhotoViewerFragment photoViewerFragment = null;
            Resources resources = Gallery84036_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery84036_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery84036_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery84036_photo_captions);
                if (!(files == null || titles == null || captions == null)) {
                    // The caption state at creation time is passed in, so a page rebuilt after a
                    // toggle starts in the current state.
                    photoViewerFragment = PhotoViewerFragment.newInstance("Gallery84036/gallery_581167_182190_84036/" + files[position], titles[position], captions[position], Gallery84036_Content.this.captionsShown, Gallery84036_Content.this.imageCache);
                }
            }
            return photoViewerFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The superclass may return a fragment it already holds, without calling getItem, so
            // the cache entry for this position is replaced in either case.
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference weakReference = this.fragmentCache.get(Integer.valueOf(position));
                if (weakReference != null) {
                    // Clearing the stale reference keeps anyone still holding it from reaching the
                    // old fragment.
                    weakReference.clear();
                }
                this.fragmentCache.put(Integer.valueOf(position), new WeakReference(photoViewerFragment));
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // After this the toggle loop finds a null target for the position and skips it until
            // the page is instantiated again.
            super.destroyItem(viewGroup, position, object);
            WeakReference weakReference = this.fragmentCache.get(Integer.valueOf(position));
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentCache = new HashMap();
        }
    }

    static {
        themeHelper = new ActivityHelper();
    }

    public Gallery84036_Content() {
        // Defaults: open at the intent index, share on, captions shown and available, no pending
        // wallpaper write, no cache until onCreate.
        this.storagePermissionRequestCode = 0;
        this.useIntentIndex = true;
        // Decided once per instance, so a flag change takes effect only for activities created
        // afterwards.
        this.wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
        this.shareEnabled = true;
        this.captionsEnabledByDefault = true;
        this.wallpaperReceiver = new WallpaperReceiver();
        this.pendingRequest = null;
        this.wallpaperSetPending = false;
        this.captionsShown = this.captionsEnabledByDefault;
        this.pendingIndex = -1;
        this.imageCache = null;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
        // Delegates to the shared helper with the "material" theme name.
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery84036_activity_title);
        // A saved state without the key counts as captions shown. This runs before the adapter
        // exists, so the first pages already get the restored flag.
        if (bundle != null) {
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabledByDefault;
        }
        // Obtained before the adapter is created, since every page built by getItem receives this
        // cache.
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with unregisterReceiver in onDestroy. The broadcast is what turns a pending
        // direct write into a success toast.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // The gap between pages is 20 density-independent pixels converted to pixels for this
        // screen.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.photoAdapter);
        // The activity is the listener, so onPageScrolled and onPageSelected below keep captions
        // in step while swiping.
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            int i;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extras bundle or a missing key both give -1, which leaves the pager on
                // its first page.
                i = extras.getInt("index_position", -1);
            } else {
                i = -1;
            }
            if (i != -1) {
                this.pager.setCurrentItem(i, false);
            }
        }
        // Loads an ad into the content ad container using the content-screen configuration.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saved under "CaptionState", which onCreate and onRestoreInstanceState read back.
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Restored before the superclass call so the flag is set before any fragments are
            // restored.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after the superclass call. Without it the registered receiver would outlive
        // the activity.
        unregisterReceiver(this.wallpaperReceiver);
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
    public void onBackPressed() {
        super.onBackPressed();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // The captions and wallpaper items are removed when disabled, and share is added in code
        // with its own icon. Because share is added after inflation, it appears after the menu's
        // own items.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // A toggle flips the shared flag, animates the change on the current page, and
                // updates every other live page without animation through the weak cache. Pages
                // not yet built pick up the flag in getItem.
                this.captionsShown = !this.captionsShown;
                final int currentItem = this.pager.getCurrentItem();
                showCaptions(currentItem, this.captionsShown, true);
                for (int i = 0; i < this.photoAdapter.getCount(); i++) {
                    final WeakReference weakReference = this.photoAdapter.fragmentCache.get(Integer.valueOf(i));
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) (weakReference != null ? weakReference.get() : null);
                    // The current page is skipped because showCaptions has already handled it with
                    // animation.
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                break;
            case R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                break;
            case R.id.set_as_wallpaper:
                // A wallpaper request always passes through the permission check, and
                // setAsWallpaper runs only once the permission is held.
                checkStoragePermission();
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one checkStoragePermission uses. The page read here is the page shown when
        // the result arrives.
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // The group id carries the action, 1 for wallpaper and 3 for share, while every item
            // id is 0. onContextItemSelected therefore dispatches on the group.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        // With no current page the menu item goes to the superclass unhandled.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkStoragePermission();
                    break;
                }
                break;
            case 2:
                // Group 2 is consumed without any action.
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent intent = createShareIntent(currentItem);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    private void showCaptions(int position, boolean visible, boolean animate) {
        // The range check matters because onPageScrolled passes position + 1. On the last page
        // that equals getCount and is skipped.
        if (position >= 0 && position < this.photoAdapter.getCount()) {
            // instantiateItem returns the held fragment or builds one, and refreshes the weak
            // cache entry either way.
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.photoAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset) {
        // During a swipe both the page being left and the page coming in get the current state,
        // without animation. For example, dragging between pages 3 and 4 updates 3 and 4, so the
        // revealed page never shows a stale caption.
        showCaptions(position, this.captionsShown, false);
        showCaptions(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's activeView is reset before the newly selected page gets the current caption
        // state.
        this.pager.activeView = null;
        showCaptions(position, this.captionsShown, false);
    }

    /**
     * Returns "" for an index out of range or a blank file entry, and callers treat "" as no
     * photo. For example, index 5 with five files gives "".
     */
    private String getPhotoPath(int index) {
        String[] photos = getResources().getStringArray(R.array.Gallery84036_photo_files);
        if (index >= 0 && index < photos.length && !"".equals(photos[index])) {
            return "Gallery84036/gallery_581167_182190_84036/" + photos[index];
        }
        return "";
    }

    /**
     * Copies the asset into a subfolder of the public pictures directory under a name that does
     * not clash, asks the media scanner to index it, and returns its file URI. It returns null
     * when there is no photo or the copy fails.
     */
    private Uri exportPhoto(int index, boolean saveAsWallpaper) {
        File exportFile;
        Uri exportUri = null;
        String photoPath = getPhotoPath(index);
        if (photoPath == "") {
            return null;
        }
        Uri sourceUri = Uri.parse(photoPath);
        if (sourceUri == null) {
            return null;
        }
        // For "folder/tile.png" the last segment is "tile.png".
        String photoName = sourceUri.getLastPathSegment();
        // Takes the extension from the last dot, e.g. "tile.png" gives ".png"; a null name or one
        // without a dot gives ".jpg".
        String photoExtension = photoName != null && photoName.contains(".") ? photoName.substring(photoName.lastIndexOf(".")) : ".jpg";
        // Wallpaper exports are always named "wallpaper" with the source extension, so repeated
        // exports become wallpaper.png, wallpaper1.png and so on.
        if (saveAsWallpaper) {
            if (photoName == null || "".equals(photoName)) {
                photoName = "wallpaper";
                photoExtension = ".jpg";
            } else {
                photoExtension = photoName.contains(".") ? photoName.substring(photoName.lastIndexOf(".")) : ".jpg";
                photoName = "wallpaper";
            }
        } else if (photoName == null || "".equals(photoName)) {
            photoName = "image";
            photoExtension = ".jpg";
        }
        // From Froyo on, the platform's public pictures directory is used. Older builds build the
        // same location by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            exportFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
        } else {
            exportFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
        }
        if (!exportFile.exists()) {
            // If the folder cannot be created, opening the output file in copyAsset throws, and
            // the method returns null.
            exportFile.mkdirs();
        }
        String photoFolderPath = exportFile.getAbsolutePath();
        if (photoFolderPath != null) {
            photoFolderPath = uniqueFilePath(photoFolderPath, photoName, photoExtension);
        }
        if (photoFolderPath != null) {
            exportUri = Uri.parse(photoFolderPath);
            if (!(exportUri == null || exportUri == null)) {
                exportFile = new File(exportUri.getPath());
                if (exportFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package.
                        // Otherwise it throws and null is returned.
                        copyAsset(getResources().getAssets().openFd(photoPath), exportFile);
                        // The scan broadcast lets the file get the media-store row that
                        // setAsWallpaper then looks up.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", exportUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return exportUri;
    }

    /**
     * Exports no file. The stream URI points at the app's asset provider with the asset path
     * appended, so the receiving app reads the image through that provider. The type is always
     * image/jpeg whatever the extension, and the result is null when sharing is off or there is no
     * photo.
     */
    private Intent createShareIntent(int index) {
        Intent sendIntent = null;
        if (this.shareEnabled) {
            Intent shareIntent = null;
            Uri exportUri = null;
            if (this.shareEnabled) {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    exportUri = Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + photoPath);
                }
                if (exportUri != null) {
                    shareIntent.putExtra("android.intent.extra.STREAM", exportUri);
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return sendIntent;
    }

    /**
     * Has three outcomes. A rationale dialog asks before requesting, a direct request reports back
     * to onRequestPermissionsResult, and an already granted permission sets the wallpaper at once.
     */
    private void checkStoragePermission() {
        this.storagePermissionRequestCode = 2;
        // Once granted, the wallpaper is set right away.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            // Any button but the positive one leaves the permission unrequested.
                            case DialogInterface.BUTTON_POSITIVE:
                                // The positive button requests the permission with the stored code
                                // 2, so the result reaches the matching case.
                                ActivityCompat.requestPermissions(Gallery84036_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery84036_Content.this.storagePermissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            // The result arrives later in onRequestPermissionsResult under code 2.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Sets the wallpaper for a page. The main path exports the asset, gets a media-store URI for
     * it and lets the user pick a handler. Direct writes through WallpaperManager happen on old
     * platforms, or when no handler exists and no fallback is available.
     */
    private void setAsWallpaper(int index) {
        Uri uri;
        if (this.wallpaperEnabled) {
            // Old platforms set the wallpaper straight from the asset unless the chooser is preferred
            boolean legacyPlatform = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
            // Gingerbread and later, or platforms where WallpaperSupport reports support, take the
            // chooser path. Only older unsupported platforms go straight to the stream write in
            // the else branch.
            if (!legacyPlatform || WallpaperSupport.isSupported()) {
                if (this.wallpaperEnabled) {
                    String photoPath = getPhotoPath(index);
                    if (photoPath != "") {
                        // The flag passed here is true at this point, so the export is named
                        // "wallpaper".
                        Uri exportUri = exportPhoto(index, this.wallpaperEnabled);
                        if (exportUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File wallpaperFile = new File(exportUri.getPath());
                        String wallpaperPath = wallpaperFile.getAbsolutePath();
                        // Looks up the exported file by its _data path. The scan requested by
                        // exportPhoto may not have finished, so the row can be missing.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{wallpaperPath}, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            uri = null;
                        } else {
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // When the scan has not yet indexed the file, a row pointing at it is
                        // inserted so the chooser has a content URI. With no file on disk there is
                        // nothing to offer and the method ends silently.
                        if (uri == null) {
                            if (wallpaperFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put("_data", wallpaperPath);
                                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                uri = null;
                            }
                        }
                        if (uri != null) {
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // With no activity able to take the chooser, an available fallback
                                // is shown. Otherwise the asset is written to the wallpaper
                                // directly.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before the write so the WALLPAPER_CHANGED
                                                // broadcast it causes produces the success toast,
                                                // and cleared on failure so no toast follows.
                                                this.wallpaperSetPending = true;
                                                InputStream assetStream = getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(assetStream);
                                                } finally {
                                                    assetStream.close();
                                                }
                                            } catch (IOException e2) {
                                                this.wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e3) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (this.wallpaperEnabled) {
                // Legacy path: skips export and media store and writes the asset stream directly,
                // with the same pending-flag handling.
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        this.wallpaperSetPending = true;
                        InputStream assetStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        } finally {
                            assetStream.close();
                        }
                    } catch (IOException e4) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private static String uniqueFilePath(String directory, String name, String extension) {
        String fileName = name + extension;
        File testFile = new File(directory, fileName);
        int i = 0;
        while (testFile.exists()) {
            i++;
            fileName = name + i + extension;
            testFile = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            while (true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so exportPhoto returns null.
            throw e;
        } finally {
            // Close errors are reported and passed on to the caller
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }
}
