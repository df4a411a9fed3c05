/*
 * Shows a swipeable pager of photos bundled as app assets, with titles and captions drawn from
 * string arrays indexed by the same position, and offers share, caption toggle and
 * set-as-wallpaper actions from the options and context menus. The caption flag lives on the
 * activity, survives recreation through the saved state bundle, and is pushed into pager fragments
 * when pages are scrolled, selected or toggled. Setting a wallpaper goes through a write-storage
 * permission check; once granted, the asset is either streamed straight to WallpaperManager or
 * copied into the public Pictures folder, matched to a media store row and handed to an
 * attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast only for a wallpaper change that follows one of the direct stream sets.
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

public class Gallery84032_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{

    /**
     * Used both as the request code for the runtime permission prompt and as the case label in
     * onRequestPermissionsResult, so the two must stay equal.
     */
    private static final int REQ_CODE_SAVE_FILE_DIALOG = 2;

    // Bundle keys
    private static final String CAPTION_STATE_KEY = "CaptionState";

    /**
     * Static and shared by every instance of this activity; here it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();

    int pendingIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Set just before the rationale dialog is shown, so the dialog's positive button requests the
     * permission with the same code that onRequestPermissionsResult checks.
     */
    private int permissionRequestCode;
    private boolean useIntentIndex = true;
    /**
     * Read once when the activity is constructed; it gates the context menu entry, the options
     * menu item and setPhotoAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Created with the instance and final, so the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();

    private ActivityHolder viewState = null;

    /**
     * Set true just before a direct WallpaperManager stream and cleared when that fails or when
     * the receiver shows its toast, so the chooser path and later unrelated wallpaper changes
     * produce no success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * This initial copy of captionsEnabled is overwritten in onCreate, either from the saved
     * bundle or from captionsEnabled again.
     */
    private boolean captionsVisible = captionsEnabled;
    private ImageCache photoLoader = null;

    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                // Cleared after one toast, so a second wallpaper change broadcast without a new
                // direct set shows nothing.
                wallpaperSetPending = false;
            }
        }
    }

    // Copies the photo asset into the public Pictures folder and returns the new file's URI.
    private Uri exportImage(int index, boolean isWallpaper)
    {
        // Stays null when the index has no asset path or the copy fails, so callers must be ready
        // for a null result.
        Uri exportUrl = null;
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "")
        {
            Uri srcUri = Uri.parse(assetPath);
            File destFile = null;
            if (srcUri != null)
            {
                String lastPathSegment = srcUri.getLastPathSegment();
                // The extension keeps its dot, so "beach.jpg" gives ".jpg". A null segment or one
                // without a dot gives ".jpg".
                String extension = lastPathSegment != null && lastPathSegment.contains(".")
                        ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : ".jpg";
                // In wallpaper mode only the base name is replaced and the extension comes from
                // the asset name, so "photos/beach.png" exports as "wallpaper.png", or as
                // "wallpaper1.png" when that file already exists; a null or empty segment gives
                // "wallpaper.jpg".
                if (isWallpaper)
                {
                    if (lastPathSegment == null || "".equals(lastPathSegment))
                    {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = lastPathSegment.contains(".")
                                ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : ".jpg";
                        lastPathSegment = "wallpaper";
                    }
                }
                else
                {
                    // Outside wallpaper mode, a non-empty segment is kept whole as the base
                    // name, so it is joined to the extension and the extension appears twice, for
                    // example "beach.jpg.jpg".
                    if (lastPathSegment == null || "".equals(lastPathSegment))
                    {
                        lastPathSegment = "image";
                        extension = ".jpg";
                    }
                }
                File picturesDir = null;
                // From FROYO on the public Pictures directory comes from the platform API; older
                // builds assemble the same Pictures path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    picturesDir =
                            new File(Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    File.separator + "Bathroom Decor");
                }
                else
                {
                    picturesDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Bathroom Decor");
                }
                if (!picturesDir.exists())
                {
                    // The result of mkdirs is ignored; if the folder cannot be created, the copy
                    // below fails and null is returned.
                    picturesDir.mkdirs();
                }
                String destUrl = picturesDir.getAbsolutePath();
                if (destUrl != null)
                {
                    destUrl = uniqueFileUrl(destUrl, lastPathSegment, extension);
                }
                if (destUrl != null)
                {
                    exportUrl = Uri.parse(destUrl);
                }
                if (exportUrl != null)
                {
                    destFile = new File(exportUrl.getPath());
                }
                if (destFile != null)
                {
                    try
                    {
                        // openFd throws for an asset stored compressed in the package; that
                        // IOException lands in the catch below and the export returns null.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), destFile);
                        // Asks the media scanner to index the new file; the scan runs
                        // asynchronously, so the file may not yet be indexed when
                        // setPhotoAsWallpaper queries the media store right after this returns.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                exportUrl));
                    }
                    catch (IOException ex)
                    {
                        // A failed copy returns null, so callers never get a URI for a file
                        // that was not written or was written only in part.
                        ex.printStackTrace();
                        exportUrl = null;
                    }
                }
            }
        }
        return exportUrl;
    }

    // Appends a counter to the name until no file with that name exists.
    private static String uniqueFileUrl(String baseDir, String baseName, String extension)
    {
        String uniqueName = baseName + extension;
        int counter = 0;
        File f = new File(baseDir, uniqueName);
        while (f.exists())
        {
            uniqueName = baseName + (++counter) + extension;
            f = new File(baseDir, uniqueName);
        }
        return "file://" + baseDir + File.separator + uniqueName;
    }

    /**
     * With the permission already granted, the current page is set as wallpaper at once; otherwise
     * only a permission request is made, possibly after a rationale dialog, and the wallpaper step
     * continues in onRequestPermissionsResult once the user grants it.
     */
    private void requestStoragePermissionThenSave()
    {
        // Recorded before any prompt so the dialog's click listener, which runs later, requests
        // with this code.
        permissionRequestCode = REQ_CODE_SAVE_FILE_DIALOG;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Explain to the user why the permission is needed; the positive
                // button requests the permission again.

                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener =
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                            Gallery84032_Content.this,
                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            permissionRequestCode);
                                    break;

                                // Cancel makes no request, so the wallpaper action simply ends
                                // with no message.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                                }
                            }
                        };

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create().show();
            }
            else
            {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQ_CODE_SAVE_FILE_DIALOG);
            }
        }
        else
        {
            // Uses the page showing now, not one captured when the menu was opened.
            setPhotoAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Copies the asset in 8 KB chunks, logs and rethrows any IOException so exportImage can turn
     * it into a null result, and closes the input stream before the output stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException
    {
        byte[] buffer = new byte[8192];
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try
        {
            inStream = new BufferedInputStream(afd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destFile));
            int read = 0;
            // read returns -1 only at end of stream, and each pass writes exactly the count just
            // read, so a short final read of, say, 300 bytes writes 300 bytes and not the whole
            // buffer.
            while ((read = inStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
                if (outStream != null)
                {
                    // Closing the buffered output stream flushes bytes still in its buffer;
                    // without it the last partial chunk would never reach the file.
                    outStream.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private void setCaptionVisibility(int index, boolean captionsVisible, boolean animate)
    {
        // Guards calls from onPageScrolled, which also passes position + 1: with 5 photos,
        // scrolling on index 4 asks for index 5, which returns here.
        if (index < 0 || index >= pagerAdapter.getCount())
        {
            return;
        }
        // The adapter hands back the fragment already at this position or builds one through
        // getItem, and records it in fragmentRefs either way.
        Fragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
        if (fragment != null)
        {
            PhotoViewerFragment thisFragment = (PhotoViewerFragment) fragment;
            thisFragment.setCaptionVisible(captionsVisible, animate);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return Gallery84032_Content.navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Every context menu entry uses item id 0, so onContextItemSelected tells them apart by these
     * group ids.
     */
    private static final int CONTEXT_MENU_GROUP_WALLPAPER = 1;
    private static final int CONTEXT_MENU_GROUP_SAVE = 2;
    private static final int CONTEXT_MENU_GROUP_SHARE = 3;

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Maps a page position to the last fragment instantiated there; weak references keep this
         * map from holding on to fragments, and onOptionsItemSelected reads it to update pages
         * other than the current one.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Only the reference is cleared and the map entry stays, so later lookups for this
            // position see a null fragment rather than a missing key.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
            {
                ref.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The page count comes from the file-name array alone; getFragment indexes the title
            // and caption arrays with the same position, so those arrays must be at least this
            // long.
            return getResources().getStringArray(R.array.Gallery84032_photo_files).length;
        }

        private PhotoViewerFragment getFragment(int position)
        {
            PhotoViewerFragment result = null;
            Resources res = getResources();
            if (res != null)
            {
                String[] photoFileNames =
                        res.getStringArray(R.array.Gallery84032_photo_files);
                String[] photoTitles =
                        res.getStringArray(R.array.Gallery84032_photo_titles);
                String[] photoCaptions =
                        res.getStringArray(R.array.Gallery84032_photo_captions);
                if (photoFileNames != null && photoTitles != null && photoCaptions != null)
                {
                    // Each new page starts in the activity's current caption state and shares the
                    // activity's single image cache.
                    result =
                            PhotoViewerFragment.newInstance("Gallery84032/gallery_581167_182190_84032/"
                                    + photoFileNames[position],
                                    photoTitles[position], photoCaptions[position],
                                    Gallery84032_Content.this.captionsVisible,
                                    Gallery84032_Content.this.photoLoader);
                }
            }
            return result;
        }

        @Override
        public final Fragment getItem(int position)
        {
            PhotoViewerFragment result = getFragment(position);
            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            Object fragObject = super.instantiateItem(container, position);
            if (fragObject != null)
            {
                PhotoViewerFragment frag = (PhotoViewerFragment) fragObject;
                // Any older reference for this position is cleared before being replaced, so the
                // map never keeps two live entries for one page.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                {
                    ref.clear();
                }
                ref = new WeakReference<Fragment>(frag);
                fragmentRefs.put(position, ref);
            }
            return fragObject;
        }
    }

    /**
     * Returns null when sharing is off or the index has no asset; otherwise it wraps an
     * ACTION_SEND intent in a chooser titled with the share_using string.
     */
    private Intent createShareIntent(int index)
    {
        Intent shareIntent = null;
        boolean validPath = false;
        if (shareEnabled)
        {
            Intent baseIntent = null;
            if (shareEnabled)
            {
                baseIntent = new Intent(Intent.ACTION_SEND);
                // The type is fixed to JPEG whatever the asset's extension is.
                baseIntent.setType("image/jpeg");
                String imagePath = getPhotoAssetPath(index);
                if (imagePath != "")
                {
                    // The stream is a content URI built from the asset path, so nothing is copied
                    // to external storage for sharing.
                    baseIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/"
                                    + imagePath));
                    validPath = true;
                }
                if (!validPath)
                {
                    baseIntent = null;
                }
            }
            if (baseIntent != null)
            {
                shareIntent = Intent.createChooser(baseIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Only actions whose feature flags are on get an entry; the header title is always set.
        if (wallpaperEnabled)
        {
            menu.add(CONTEXT_MENU_GROUP_WALLPAPER, 0, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(CONTEXT_MENU_GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = false;
        int index = pager.getCurrentItem();
        if (index != -1)
        {
            switch (item.getGroupId())
            {
            // The wallpaper entry goes through the permission flow, which sets the wallpaper for
            // the current page once storage access is granted.
            case CONTEXT_MENU_GROUP_WALLPAPER:
                if (wallpaperEnabled)
                {
                    requestStoragePermissionThenSave();
                }
                break;
            case CONTEXT_MENU_GROUP_SAVE:
                break;
            case CONTEXT_MENU_GROUP_SHARE:
                if (shareEnabled)
                {
                    Intent shareIntent = createShareIntent(index);
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Unknown groups return the base class result directly and skip the result = true
            // below.
            default:
                return super.onContextItemSelected(item);
            }
            // Any recognised group consumes the selection, even when no share intent could be
            // built and nothing was started.
            result = true;
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84032_activity_title);

        if (savedInstanceState != null)
        {
            // A bundle without the key, such as one saved before the flag existed, shows captions
            // by default.
            this.captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        else
        {
            this.captionsVisible = this.captionsEnabled;
        }
        // One cache instance is passed to every fragment that getFragment creates.
        this.photoLoader = ImageCache.getInstance(this);
        IntentFilter wallChangeFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver hears wallpaper changes only
        // while the activity exists.
        this.registerReceiver(this.wallpaperChangedReceiver, wallChangeFilter);

        // Create the adapter that returns a fragment for each photo.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the fragment pagerAdapter.
        pager = findViewById(R.id.pager);
        // Converts 20 dp to pixels, so on a display with density 2.0 the gap between pages is 40
        // pixels.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                .getDisplayMetrics()));
        // The adapter is attached before any setCurrentItem call, so the pager has pages to jump
        // to.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (this.useIntentIndex)
        {
            // Read from the "index_position" extra; -1 means no extra was passed and the pager
            // stays on the first page.
            int pendingIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                pendingIndex = extras.getInt("index_position", -1);
            }
            if (pendingIndex != -1)
            {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(pendingIndex, false);
            }
        }
        final LinearLayout adLayout =
                findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    private static final int OPTIONS_MENU_GROUP_SHARE = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem shareAction = null;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // Items for disabled features are removed from the inflated menu rather than hidden.
            if (!this.captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            // The share item is added in code under the R.id.share id, so onOptionsItemSelected
            // handles it in the same switch as the inflated items, and it always shows as an
            // action with the share icon.
            shareAction =
                    menu.add(OPTIONS_MENU_GROUP_SHARE, R.id.share, 0,
                            R.string.options_menu_share);
            if (shareAction != null)
            {
                shareAction
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareAction != null)
                {
                    shareAction
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.share:
            Intent shareIntent = createShareIntent(pager.getCurrentItem());
            startActivity(shareIntent);
            return true;
        case R.id.captions:
            // The current page animates its caption change; every other page still referenced in
            // fragmentRefs is switched at once with no animation.
            this.captionsVisible = !this.captionsVisible;
            int currentIndex = pager.getCurrentItem();
            setCaptionVisibility(currentIndex, captionsVisible, true);
            // Positions whose fragments were destroyed hold cleared references and are skipped;
            // pages created later pick up the new flag through getFragment.
            for (int i = 0; i < pagerAdapter.getCount(); ++i)
            {
                WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
                if (i != currentIndex && fragment != null)
                {
                    PhotoViewerFragment thisFragment = (PhotoViewerFragment) fragment;
                    thisFragment.setCaptionVisible(captionsVisible, false);
                }
            }
            return true;
        case R.id.set_as_wallpaper:
            requestStoragePermissionThenSave();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Returns "" for an index outside the photo array or an empty file name; otherwise the fixed
     * asset folder prefix joined to the name, so "c.jpg" becomes that prefix followed by "c.jpg".
     */
    private String getPhotoAssetPath(int index)
    {
        String imageName = "";
        Resources res = getResources();
        String[] imageNames = res.getStringArray(R.array.Gallery84032_photo_files);
        if (index >= 0 && index < imageNames.length && !"".equals(imageNames[index]))
        {
            imageName = "Gallery84032/gallery_581167_182190_84032/" + imageNames[index];
        }
        return imageName;
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset)
    {
        // During a drag both the page at position and its right neighbour can be on screen, so
        // both are brought into line with the current flag.
        setCaptionVisibility(position, this.captionsVisible, false);
        setCaptionVisibility(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        pager.activeView = null;
        // Re-applies the flag to the page that just became current, without animation.
        setCaptionVisibility(position, captionsVisible, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults)
    {
        switch (requestCode)
        {
        case REQ_CODE_SAVE_FILE_DIALOG:
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setPhotoAsWallpaper(pager.getCurrentItem());
            }
            break;
        }

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Called after onCreate, which already read the same key; the flag is set before the
            // base class restores the rest of the state.
            this.captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Saved under the key that onCreate and onRestoreInstanceState read back, so a
            // rotation keeps the caption toggle.
            outState.putBoolean(CAPTION_STATE_KEY, this.captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Pre-GINGERBREAD builds without WallpaperSupport stream the asset straight to
     * WallpaperManager; every other case exports a copy, resolves a media store URI for it and
     * offers it through an attach-data chooser, falling back to WallpaperSupport or a direct
     * stream when no app handles that intent.
     */
    private void setPhotoAsWallpaper(int index)
    {
        if (!wallpaperEnabled)
        {
            return;
        }
        String wallpaperImage = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported())
        {
            wallpaperImage = getPhotoAssetPath(index);
            if (wallpaperImage != "")
            {
                try
                {
                    // Set before setStream so the wallpaper-changed broadcast finds it and shows
                    // the success toast.
                    this.wallpaperSetPending = true;
                    InputStream is = getResources().getAssets().open(wallpaperImage);
                    try
                    {
                        WallpaperManager.getInstance(this).setStream(is);
                    }
                    finally
                    {
                        // The asset stream is closed whether or not setStream succeeds.
                        is.close();
                    }
                }
                catch (IOException ex)
                {
                    // Reset on failure so a later wallpaper change from elsewhere does not show
                    // the success toast.
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
        else
        {
            if (this.wallpaperEnabled)
            {
                wallpaperImage = getPhotoAssetPath(index);
                if (wallpaperImage != "")
                {
                    String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };
                    // Passes wallpaperEnabled as isWallpaper, which is always true here, so the
                    // export is named "wallpaper" plus a counter. A null result from exportImage
                    // means the copy failed.
                    Uri imageUri =
                            exportImage(index, this.wallpaperEnabled);
                    if (imageUri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    File destFile = new File(imageUri.getPath());
                    String sourceUri = destFile.getAbsolutePath();
                    Cursor cursor =
                            getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection, MediaStore.Images.ImageColumns.DATA
                                            + "=? ", new String[] { sourceUri }, null);

                    // Reuse the media store entry if the file is already indexed, else add it.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        // An existing row is reused by appending its id to the external images
                        // URI, which avoids inserting a second row for the same file.
                        int id = cursor.getInt(idIndex);
                        imageUri =
                                Uri.withAppendedPath(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        String.valueOf(id));
                    }
                    else
                    {
                        // Reset first so that when the file is missing or the insert fails,
                        // nothing is launched below.
                        imageUri = null;
                        if (destFile.exists())
                        {
                            ContentValues values = new ContentValues();
                            // The new row carries only the file path; the insert can return null,
                            // in which case the method ends with no message.
                            values.put(MediaStore.Images.Media.DATA, sourceUri);
                            imageUri =
                                    getContentResolver().insert(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            values);
                        }
                    }
                    // The cursor is closed on both the found and the not-found branch.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    if (imageUri != null)
                    {
                        // ACTION_ATTACH_DATA with an image type lets the user pick an app to use
                        // the image with, and the chooser shows the set_as_chooser_title string.
                        Intent intent =
                                new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(
                                        imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser =
                                Intent.createChooser(intent,
                                        getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Reached only when no app handles the attach-data chooser; a
                            // WallpaperSupport fallback takes precedence over a direct stream.
                            if (WallpaperSupport.hasFallback())
                            {
                                WallpaperSupport.showFallback(this);
                            }
                            else
                            {
                                try
                                {
                                    // wallpaperImage still holds the asset path found above, so
                                    // this branch streams the original asset rather than the
                                    // exported copy.
                                    if (wallpaperImage != "")
                                    {
                                        try
                                        {
                                            // Set before setStream, just as in the first branch,
                                            // so the receiver can confirm the change with a toast.
                                            this.wallpaperSetPending = true;
                                            InputStream is = getResources().getAssets()
                                                    .open(wallpaperImage);
                                            try
                                            {
                                                WallpaperManager.getInstance(this)
                                                        .setStream(is);
                                            }
                                            finally
                                            {
                                                is.close();
                                            }
                                        }
                                        catch (IOException ex)
                                        {
                                            // Cleared on failure, like the first branch, and the
                                            // same failure toast is shown.
                                            this.wallpaperSetPending = false;
                                            Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException ex)
                                {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
