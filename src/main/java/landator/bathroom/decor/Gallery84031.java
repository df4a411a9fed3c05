/*
 * Shows bundled image assets as a grid (or list) of thumbnails, opens a detail screen on tap, and
 * offers a long-press menu to set an image as wallpaper or share it. The adapter builds each
 * thumbnail path from a string array and loads it through a shared image cache. Each holder sizes
 * its thumbnail to a square that onCreate works out from the screen size. Setting a wallpaper
 * first checks storage permission, keeping the chosen position in a field that the permission
 * callback reads back. It then copies the asset into the public Pictures folder, registers it with
 * the media store and offers it to a "set as" chooser, falling back to a helper or to
 * WallpaperManager when no app answers. A receiver that lives as long as the activity shows a
 * success toast for the wallpaper-changed broadcast, but only while a direct set is pending.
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

public class Gallery84031 extends AndromoActivity {
    private static ActivityHelper activityHelper = new ActivityHelper();
    PhotoAdapter adapter;
    int themeId = -1;
    private int reservedIndex = -1;
    /**
     * These two flags gate the long-press menu: the menu listener is attached only if at least one
     * is true, and each flag adds its own entry.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * The request code and the adapter position are saved before storage permission is asked for,
     * so onRequestPermissionsResult can resume the wallpaper action for the same item.
     */
    int permissionRequestCode;
    private int pendingItemId;
    /**
     * Set to true just before a direct WallpaperManager set and back to false by the receiver or
     * by an I/O failure, so wallpaper changes made elsewhere show no toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are computed in onCreate before the adapter creates any holder, and stay zero until
     * then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
     */
    private int layoutType=1;

    /**
     * Handles the system wallpaper-changed broadcast and shows the success toast at most once per
     * pending direct set, because it clears the flag after showing it.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery84031.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84031.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Item count and thumbnail file names come from a string array that is read once, when the
     * adapter is built.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        int photoFilesArrayId = R.array.Gallery84031_photo_index_files;
        Resources resources = Gallery84031.this.getResources();
        String[] photoNames = this.resources.getStringArray(this.photoFilesArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }

        public final int getItemCount() {
            return this.photoNames.length;
        }

        /**
         * The path is stored as the view's tag before the cache is asked. On a cache hit the
         * drawable is shown at once and the tag is cleared. On a miss the image is left to the
         * ImageLoadTask given to the cache, and the tag keeps the path.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder resolvedHolder, final int position) {
            PhotoViewHolder holder = (PhotoViewHolder)resolvedHolder;
            if (holder != null && holder.thumbnail != null) {
                String filePath = "Gallery84031/gallery_581167_182190_84031/" + this.photoNames[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, filePath);
                holder.thumbnail.setTag(filePath);
                BitmapDrawable loadedImage = this.imageCache.load(filePath, task);
                if (loadedImage != null) {
                    holder.thumbnail.setImageDrawable(loadedImage);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * attachToRoot is false because RecyclerView attaches item views itself.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // Without either action the long-press menu would be empty, so no listener is set.
                if (Gallery84031.this.canSetWallpaper || Gallery84031.this.canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square of thumbnailSize pixels, so thumbnailSize must already be
                    // set when the adapter is attached.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            public final void onClick(View v) {
                // The detail activity is looked up by name at run time, and if it cannot be found
                // the tap does nothing. CLEAR_TOP reuses a running instance, and the position goes
                // in the "index_position" extra.
                int position = getAdapterPosition();
                try {
                    Class<?> detailClass = Class.forName("landator.bathroom.decor.Gallery84031_Content");
                    Intent intent = new Intent(Gallery84031.this, detailClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery84031.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group id names the action
                // (1 wallpaper, 3 share); onContextItemSelected decodes both. An unbound holder
                // yields -1, which that method passes to the base class.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery84031.this.canSetWallpaper) {
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery84031.this.canShare) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
        File outputFile = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                String imageName = imageUri.getLastPathSegment();
                String fileExtension = imageName != null && imageName.contains(".") ? imageName.substring(imageName.lastIndexOf(".")) : ".jpg";
                if (!isWallpaper) {
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "image";
                        fileExtension = ".jpg";
                    }
                } else if (imageName == null || "".equals(imageName)) {
                    fileExtension = ".jpg";
                    imageName = "wallpaper";
                } else {
                    fileExtension = imageName.contains(".") ? imageName.substring(imageName.lastIndexOf(".")) : ".jpg";
                    imageName = "wallpaper";
                }
                File pictDir;
                // Before Froyo there is no public-directory call, so the same Pictures subfolder
                // is built by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor");
                } else {
                    pictDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor");
                }
                if (!pictDir.exists()) {
                    pictDir.mkdirs();
                }
                String filePath = pictDir.getAbsolutePath();
                if (filePath != null) {
                    // Avoids overwriting earlier saves by adding a number to the name.
                    filePath = uniqueFileUri(filePath, imageName, fileExtension);
                }
                Uri fileUri = null;
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        outputFile = new File(fileUri.getPath());
                    }
                }
                // outputFile is null only when fileUri is null, so the else branch returns null.
                if (outputFile != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(assetPath), outputFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // media store can see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return fileUri;
                }
            }
        }
        return null;
    }

    /**
     * An empty entry in the array yields "", which callers treat as "no asset" and then stop. The
     * position must be inside the array's bounds.
     */
    private String getAssetPath(int position) {
        String[] fileNames = getResources().getStringArray(R.array.Gallery84031_photo_files);
        if (!"".equals(fileNames[position])) {
            return "Gallery84031/gallery_581167_182190_84031/" + fileNames[position];
        }
        return "";
    }

    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int uniqueness = 0;
        while (file.exists()) {
            uniqueness++;
            fileName = baseName + uniqueness + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1 and closes both streams in finally.
     * Failures are logged and rethrown so the caller can report them.
     */
    private static void copyAsset(AssetFileDescriptor assetFile,
                                  File destination) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buff = new byte[8192];
            in = new BufferedInputStream(assetFile
                    .createInputStream());
            out = new BufferedOutputStream(
                    new FileOutputStream(destination));
            while (true) {
                int length = in.read(buff);
                if (length == -1)
                    break;
                out.write(buff, 0, length);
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
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * On Gingerbread or later, or where WallpaperSupport says it is supported, the image goes
     * through the media store and a "set as" chooser. Otherwise the asset is written straight to
     * WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        String assetPath = null;
        Uri mediaUri = null;
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isSupported()) {
                if (canSetWallpaper) {
                    assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        // canSetWallpaper is true here, so the copy is saved under the "wallpaper"
                        // name.
                        Uri pictureUri = copyAssetToPictures(position, canSetWallpaper);
                        if (pictureUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File pictureFile = new File(pictureUri.getPath());
                        String pictureFilePath = pictureFile.getAbsolutePath();
                        // Looks for an existing media-store row whose _data column matches the
                        // saved file's path, so a repeat save does not add a duplicate entry.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{"_id"}, "_data=? ", new String[]{pictureFilePath}, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (pictureFile.exists()) {
                                // If there is no row, one is added pointing at the file, but only
                                // if the copy actually exists on disk.
                                ContentValues valuesImages = new ContentValues();
                                valuesImages.put("_data", pictureFilePath);
                                mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valuesImages);
                            }
                        } else {
                            int idIdx = cursor.getColumnIndex("_id");
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(idIdx)));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // If no media-store Uri could be obtained, nothing further happens.
                        if (mediaUri != null) {
                            // ATTACH_DATA with an image type lets the user pick any app that can
                            // set a wallpaper or contact photo. NEW_TASK lets the chooser start
                            // outside this task.
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // When no app can take ATTACH_DATA, the helper's fallback comes
                                // first; only without one is the asset set directly.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                    return;
                                }
                                try {
                                    if (assetPath != "") {
                                        // The flag is raised before setStream so the
                                        // wallpaper-changed broadcast that follows shows the
                                        // success toast.
                                        this.wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        return;
                                    }
                                    return;
                                } catch (IOException ioException) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                } catch (NullPointerException e2) {
                                    return;
                                }
                            }
                        }
                    }
                }
            } else if (canSetWallpaper) {
                assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream iso = getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(iso);
                        } finally {
                            iso.close();
                        }
                    } catch (IOException ioException2) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Decodes the group and item ids set in onCreateContextMenu: group 1 is wallpaper, 3 is share,
     * and 2 is consumed with no action. An item id of -1 or any other group goes to the base
     * class.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.canSetWallpaper) {
                        this.permissionRequestCode = 2;
                        this.pendingItemId = itemIndex;
                        // If write permission is already granted, the wallpaper is set at once.
                        if (!(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
                            setAsWallpaper(this.pendingItemId);
                            break;
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // Any button but the positive one dismisses without
                                        // asking for the permission.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery84031.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery84031.this.permissionRequestCode);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            break;
                        } else {
                            // Code 2 must match the case in onRequestPermissionsResult that
                            // resumes the pending item.
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            break;
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.canShare) {
                        Intent intent = null;
                        if (this.canShare) {
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("image/jpeg");
                            String shareFilePath = getAssetPath(itemIndex);
                            if (shareFilePath != "") {
                                // The share stream is a content Uri made of the app's provider
                                // authority followed by the asset path, so no copy to storage is
                                // needed.
                                intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + shareFilePath));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            break;
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver stays live even while the
        // activity is paused.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, filter);
        // themeId starts at -1 and is loaded from preferences only if still unset.
        if (this.themeId == -1) {
            this.themeId = PreferenceHelper.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery84031_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // For 1080x1920, min(360, 640) is 360 and 1080/360 is exactly 3, so there are 3
            // columns of 360. For 1920x1080, 1920/360 is 5.33, which becomes 6 columns of 320.
            Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            int minSizeOfDisplay = (display.getWidth() / 3) < (display.getHeight() / 3) ? display.getWidth() / 3 : display.getHeight() / 3;
            thumbnailSize=minSizeOfDisplay;
            // Round the column count up so the thumbnails fill the whole width
            columnCount = (int) ((double) display.getWidth() / minSizeOfDisplay);
            if (columnCount < (double) display.getWidth() / minSizeOfDisplay) {
                columnCount++;
            }
            // The thumbnail size is recomputed from the rounded column count so the columns span
            // the full width.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType){
                case 0: {
                    layoutManager=new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default:{
                    layoutManager=new LinearLayoutManager(this);
                }
            }
                recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            // The spacing decoration applies only to the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads an ad into the content ad container found in the current layout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Resumes the wallpaper action for the item stored in pendingItemId when the code-2 request is
     * granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A denial or an empty result (cancelled request) does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pendingItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets the layout in which onCreate looks for the recycler and ad container by id.
     */
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
}
