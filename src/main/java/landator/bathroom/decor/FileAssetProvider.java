/*
 * Serves files bundled in the app's assets through a read-only content provider. Each URI's path,
 * minus its leading slash, names an asset: openAssetFile and openTypedAssetFile return that
 * asset's descriptor, and query returns one row with its name, its size when known and a MIME
 * type. The assets field is only set in onCreate. getType and query report image/jpeg for any URI.
 */
package landator.bathroom.decor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *
 * A very simple content provider to share assets over via a content URI.
 *
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Null until onCreate runs.
     */
    private AssetManager assets;

    /**
     * The URI is passed as the format argument of the string resource, so the message names the
     * URI that failed.
     */
    private static String createErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // this is read-only
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed for any URI, and the same value query puts in MIME_TYPE.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // this is read-only
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // the mode is ignored, assets can only be read
        final String file = createAssetsURI(uri);
        // A missing name and an openFd failure both surface as FileNotFoundException, the one
        // checked exception this method declares.
        if (file == null) {
            throw new FileNotFoundException(createErrorMessage(uri));
        }
        try {
            // AssetManager.openFd only works for assets stored uncompressed in the package;
            // compressed ones throw IOException here.
            return assets.openFd(file);
        } catch (IOException ex) {
            throw new FileNotFoundException(createErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // not supported here; assets are served through openAssetFile() instead
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // mimeTypeFilter and opts are not consulted; the lookup is the same as in openAssetFile.
        final String file = createAssetsURI(uri);
        if (file == null) {
            throw new FileNotFoundException(createErrorMessage(uri));
        }
        try {
            return assets.openFd(file);
        } catch (IOException ex) {
            throw new FileNotFoundException(createErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // no real db support
        long size = 0;
        final String file = createAssetsURI(uri);
        if (file != null) {
            try {
                // The descriptor is opened only to read its length and is closed straight after.
                AssetFileDescriptor fd = assets.openFd(file);
                if (fd != null) {
                    size = fd.getLength();
                    fd.close();
                }
            } catch (IOException ex) {
                // just for size
            }
        }

        // no real db support in the cursor, leave at 0, in that case
        String[] columns = null;
        // Size stays 0 when the open fails or the asset is empty. In that case the SIZE column is
        // left out rather than reported as zero.
        if (size == 0) {
            columns = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        } else {
            columns = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        }

         // Column order must match the row arrays added below.
         MatrixCursor cursor = new MatrixCursor(columns);

        if (size == 0) {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
            });
        } else {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(), size,  "image/jpeg", uri.getLastPathSegment()
            });
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // this is read-only
        return 0;
    }

    private String createAssetsURI(Uri uri) {
        // Drops the leading slash, so "/img/a.jpg" becomes "img/a.jpg", relative to the assets
        // root.
        return uri.getPath().substring(1);
    }
}
