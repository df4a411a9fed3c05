/*
 * Shows a swipeable full-screen gallery of photos bundled as assets, with optional captions,
 * sharing and setting a photo as wallpaper. The pager adapter builds one PhotoViewerFragment per
 * entry of three parallel string arrays (file names, titles, captions) and keeps weak references
 * to live fragments so caption visibility can be pushed to them. The caption flag is shared state:
 * it is read when fragments are created, toggled from the options menu, reapplied while paging and
 * saved across recreation. Wallpaper requests first pass the storage write permission check, then
 * export the asset to a public pictures folder and offer it to a "set as" chooser, falling back to
 * writing the asset straight to the WallpaperManager, and a wallpaper-changed receiver reports
 * success.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page listener, registered on the pager in onCreate, so captions follow
 * whichever page is visible.
 */
public class Gallery84034_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static helper shared by every instance of this screen; here it only answers
     * isParentReachable.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
   int themeId = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    /**
     * When true, onCreate opens the pager at the index passed in the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once at construction from the feature flags; when false the wallpaper menu and context
     * entries are left out and applyWallpaperAt returns at once.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must receive this same
     * instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private ActivityHolder activityHolder = null;
    /**
     * Raised just before a wallpaper stream is written and lowered on failure or when the
     * wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility for every page. It starts equal to captionsEnabled, is replaced by the
     * saved "CaptionState" value on recreation (default true), and is handed to each fragment as
     * it is created.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Obtained in onCreate before the adapter is attached, so fragments built by getItem receive a
     * non-null cache.
     */
    private ImageCache imageCache = null;
    /**
     * Request code for the storage permission; requestWritePermission sets it to 2, the value
     * onRequestPermissionsResult matches.
     */
    private int permissionRequestCode;

    /**
     * Pages over the photo arrays. FragmentStatePagerAdapter may destroy and recreate fragments as
     * the user swipes, so live ones are tracked only weakly.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a position to a weak reference to the fragment last instantiated there. Entries are
         * never removed: destroyItem only clears the reference, so get() then yields null and
         * readers must skip it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the fragment for one position from the same index of the file, title and caption
         * arrays, prefixing the file name with the gallery asset folder. The caption state and
         * image cache are passed in only at creation; later caption changes reach the fragment
         * through setCaptionVisible. Returns null when resources are unavailable.
         */
        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources resources = Gallery84034_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery84034_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84034_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84034_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    fragment = PhotoViewerFragment.newInstance("Gallery84034/gallery_581167_182190_84034/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84034_Content.this.captionsShown, Gallery84034_Content.this.imageCache);
                }
            }
            return fragment;
        }

        /**
         * The page count is the length of the file-name array, so the title and caption arrays
         * need at least as many entries for getItem to index them.
         */
        @Override
        public final int getCount() {
            return Gallery84034_Content.this.getResources().getStringArray(R.array.Gallery84034_photo_files).length;
        }

        /**
         * Replaces any earlier weak reference for this position with one to the fragment the
         * superclass returned. The cast relies on getItem creating only PhotoViewerFragment
         * instances.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference weakReference = this.fragmentRefs.get(Integer.valueOf(position));
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(Integer.valueOf(position), new WeakReference(photoViewerFragment));
            }
            return item;
        }

        /**
         * Clearing rather than removing leaves a dead entry that the caption loop in
         * onOptionsItemSelected treats as no fragment.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference weakReference = this.fragmentRefs.get(Integer.valueOf(position));
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        // While the pager scrolls between pages position and position + 1, both pages get the
        // current caption state without animation. At the last page, position + 1 is out of range
        // and updatePhotoFragment ignores it.
        updatePhotoFragment(position, this.captionsShown, false);
        updatePhotoFragment(position + 1, this.captionsShown, false);
    }

    /**
     * Resets the pager's activeView and reapplies the current caption state to the newly selected
     * page without animation.
     */
    @Override
    public final void onPageSelected(int position) {
        this.pager.activeView = null;
        updatePhotoFragment(position, this.captionsShown, false);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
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
     * Order matters here: the caption state and image cache are settled before the adapter is
     * attached, because attaching it lets the pager create fragments that read both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84034_activity_title);
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabled;
        }
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // The gap is 20 dp converted to pixels. At a density of 2.0 that gives 40 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        // A missing extras bundle or index_position extra gives -1, which leaves the pager on its
        // first page. An extra of 3, for example, opens the fourth photo at once without a scroll
        // animation.
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int startPosition = extras != null ? extras.getInt("index_position", -1) : -1;
            if (startPosition != -1) {
                this.pager.setCurrentItem(startPosition, false);
            }
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), landator.bathroom.decor.ads.AdConfig.CONTENT);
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
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Restores the caption flag before the superclass restores fragment state; onCreate reads the
     * same key, so both paths agree.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Saves the caption flag under the same "CaptionState" key that onCreate and
     * onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
    }

    @Override
    protected void onResume() {super.onResume();}

    @Override
    protected void onPause() {super.onPause();}

    /**
     * Inflates the viewer menu, then drops the entries for disabled features.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code instead of coming from the menu resource.
        if (this.shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the three handled items; any other item goes to the superclass and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.captions:
                this.captionsShown = !this.captionsShown;
                // The visible page switches with animation; the loop below covers the other pages.
                int currentItem = this.pager.getCurrentItem();
                updatePhotoFragment(currentItem, this.captionsShown, true);
                // Other pages that are still alive switch their captions without animation
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    PhotoViewerFragment photoViewerFragment;

                    // A missing entry and a cleared reference both give null, so pages the adapter
                    // has destroyed are skipped; they pick up the new state from captionsShown
                    // when getItem builds them again.
                    WeakReference weakReference = adapter.fragmentRefs.get(Integer.valueOf(i));
                    if (weakReference != null) {
                        photoViewerFragment = (PhotoViewerFragment) weakReference.get();
                    } else {
                        photoViewerFragment = null;
                    }
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                break;
            case R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                break;
            case R.id.set_as_wallpaper:
                // Wallpaper always passes through the permission check, because applyWallpaperAt
                // writes the photo to external storage first.
                requestWritePermission();
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    /**
     * Only request code 2, the one requestWritePermission uses, is handled here. The wallpaper is
     * taken from whatever page is current when the answer arrives, not the page shown when the
     * request was made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty array, which happens when the request is cancelled, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaperAt(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The group id, not the item id, identifies each action: 1 for wallpaper and 3 for share,
     * matched in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Dispatches on the group id. Known groups return true even when their feature is disabled and
     * nothing happens; unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        requestWritePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Exports the page's photo to a public file, resolves it to a media store content uri and
     * offers a "set as" chooser. If no activity takes the chooser, it shows WallpaperSupport's
     * fallback when one exists, or else streams the asset directly into the WallpaperManager.
     */
    private void applyWallpaperAt(int position) {
        if (!this.wallpaperEnabled) {
            return;
        }
        // From Gingerbread on, or when WallpaperSupport reports support, the export-and-chooser
        // path runs; otherwise control reaches the direct stream at the end of the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSupported()) {
            Uri photoUri;
            if (this.wallpaperEnabled) {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    // isWallpaper is true here, so the exported file is named wallpaper plus the
                    // asset's extension, with a counter if that name is taken.
                    photoUri = exportPhotoToStorage(position, this.wallpaperEnabled);
                    if (photoUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(photoUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Reuse the media store entry of the exported file, or register it
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    // Looks the exported file up by absolute path in the _data column; a row with
                    // _id 42, for instance, gives EXTERNAL_CONTENT_URI with /42 appended. If no
                    // row matches but the file exists, a new row holding that path is inserted and
                    // its returned uri is used.
                    if (cursor != null && cursor.moveToFirst()) {
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", absolutePath);
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        photoUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (photoUri != null) {
                        // ATTACH_DATA with an image type asks other apps to use the picture, for
                        // example as wallpaper, and the chooser lets the user pick which one.
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // Reached only when no activity can handle the chooser.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                                return;
                            }
                            // No "set as" handler: set the wallpaper directly
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        // The pending flag goes up before writing so the
                                        // wallpaper-changed broadcast that follows produces the
                                        // success toast; an IOException lowers it again and shows
                                        // the failure toast instead.
                                        this.wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                    } catch (IOException ioException) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                }
                return;
            }
            return;
        }
        // Path for platforms where the export-and-chooser branch is skipped, with the same
        // pending-flag handling. An out-of-range position gives an empty path, and then nothing
        // happens and no toast appears.
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            InputStream inputStream;
            try {
                this.wallpaperPending = true;
                inputStream = getResources().getAssets().open(photoAssetPath);
                try {
                    WallpaperManager.getInstance(this).setStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a SEND intent for the page's photo wrapped in a chooser titled from share_using. The
     * stream extra is a content uri on the app's FileAssetProvider authority followed by the asset
     * path, so the receiving app reads the photo through that provider instead of a file. Returns
     * null when sharing is disabled or the position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            Intent shareIntent;
            if (this.shareEnabled) {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + photoAssetPath));
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
            if (shareIntent != null) {
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Returns "" when the position is outside the file array or its entry is empty. With three
     * files, positions -1 and 3 both give "", while position 0 with the entry photo.jpg gives the
     * gallery folder prefix followed by photo.jpg.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84034_photo_files);
        return (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) ? "" : "Gallery84034/gallery_581167_182190_84034/" + photoFiles[position];
    }

    /**
     * Ignores positions outside 0 to count minus one, so callers may pass neighbours such as
     * position + 1 freely. Fetching through instantiateItem also refreshes the adapter's weak
     * reference for that position.
     */
    private void updatePhotoFragment(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    private void requestWritePermission() {
        this.permissionRequestCode = 2;
        // If the permission is already held, the wallpaper is applied at once without any prompt.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            applyWallpaperAt(this.pager.getCurrentItem());
        } else {
            // When the system asks for a rationale, an explanation dialog comes first and only its
            // OK button sends the request; Cancel does nothing. Otherwise the request goes out
            // directly, and in both cases the answer arrives in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84034_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery84034_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.permissionRequestCode);
            }
        }
    }

    // Copies the photo asset to a new file under Pictures/Bathroom Decor and returns its file:// uri,
    // or null when the copy fails
    private Uri exportPhotoToStorage(int position, boolean isWallpaper) {
        Uri photoUri = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            // The asset path is parsed as a uri only to take its last segment as the file name.
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                // A null file name or one without a dot gives ".jpg".
                String ext = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";

                // For a wallpaper export the base name is replaced by wallpaper while the
                // extension is kept, so an asset b.png becomes wallpaper.png and a missing name
                // gives wallpaper.jpg.
                if (!isWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        ext = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "wallpaper";
                    ext = ".jpg";
                } else {
                    ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
                    filename = "wallpaper";
                }
                File external;
                // From Froyo on the public Pictures directory comes from the platform; earlier
                // versions build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    external = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
                } else {
                    external = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
                }
                // The folder is created on first use. The result of mkdirs is not checked, so a
                // failure shows up later as an IOException during the copy, and null is returned.
                if (!external.exists()) {
                    external.mkdirs();
                }

                String destinationFile = external.getAbsolutePath();

                if (destinationFile != null) {
                    // Picks a name that does not exist yet, so earlier exports are not
                    // overwritten.
                    destinationFile = uniqueFileUri(destinationFile, filename, ext);
                }

                if (destinationFile != null) {
                    photoUri = Uri.parse(destinationFile);
                    if (photoUri != null) {
                        external = new File(photoUri.getPath());
                        if (external != null) {
                            try {
                                AssetFileDescriptor photoAsset = getResources().getAssets().openFd(assetPath);

                                copyAssetToFile(photoAsset, external);

                                // The media scanner broadcast asks for the new file to be indexed;
                                // applyWallpaperAt queries the media store right after this
                                // returns and inserts a row itself if none is found.
                                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", photoUri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Any failure opening or copying the asset makes the method return
                                // null, which applyWallpaperAt reports as a failed wallpaper.
                                photoUri = null;
                            }
                        }
                    }
                }
            }
        }
        return photoUri;
    }

    // Appends a counter to the name until no file with that name exists
    private static String uniqueFileUri(String location, String title, String extension) {
        // Tries title plus extension first, then title1, title2 and so on. If wallpaper.jpg and
        // wallpaper1.jpg already exist, the loop stops at suffix 2 and the result ends in
        // wallpaper2.jpg.
        String filename = title + extension;
        File file = new File(location, filename);
        int suffix = 0;
        while (file.exists()) {
            suffix++;
            filename = title + suffix + extension;
            file = new File(location, filename);
        }
        return "file://" + location + File.separator + filename;
    }

    /**
     * Streams the asset into the destination file in 8 KB chunks until read returns -1, so the
     * whole photo is never held in memory. Errors are printed and rethrown so the caller can treat
     * the export as failed, and the finally block closes the input before the output.
     */
    private static void copyAssetToFile(android.content.res.AssetFileDescriptor descriptor, java.io.File destination) throws java.io.IOException {
        
        InputStream in = null;
            OutputStream out = null;
            try
            {
                in = new BufferedInputStream(descriptor.createInputStream());
                out = new BufferedOutputStream(new FileOutputStream(destination));
                byte[] buffer = new byte[8192];
                for (int lengthRead; (lengthRead = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, lengthRead);
                }
                
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
            finally
            {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }}
    @Override
    public void onBackPressed() {
            super.onBackPressed();
            
    }

    /**
     * An inner class so it can read and reset the activity's pending flag. The platform sends this
     * broadcast for any wallpaper change, including ones made by other apps.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started from this screen shows the toast; clearing the flag keeps a
            // later change made elsewhere silent.
            if (Gallery84034_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84034_Content.this.wallpaperPending = false;
            }
        }
    }
}
