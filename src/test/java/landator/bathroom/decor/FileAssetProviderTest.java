/*
 * Checks through the ContentResolver that the asset provider serves an asset by its path under the
 * provider's authority. The descriptor length from plain and typed opens, the MIME type and the
 * OpenableColumns row all match the asset in the APK. A path with no asset fails to open, yet
 * still yields a row with its file name and no size column.
 */
package landator.bathroom.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String ASSET = "Gallery84036/gallery_581167_182190_84036/photo_2.jpg";
    /**
     * The URI path after the authority is the asset path itself.
     */
    private static final Uri SHARED = Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/" + ASSET);

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesASharedPhotoWithItsNameSizeAndType() throws Exception {
        long size;
        try (AssetFileDescriptor photo = RuntimeEnvironment.getApplication().getAssets().openFd(ASSET)) {
            // The expected size is read straight from the asset, so the test holds for whatever
            // file sits at that path.
            size = photo.getLength();
        }
        try (AssetFileDescriptor opened = resolver.openAssetFileDescriptor(SHARED, "r")) {
            assertEquals(size, opened.getLength());
        }
        try (AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(SHARED, "image/*", null)) {
            assertEquals(size, typed.getLength());
        }
        assertEquals("image/jpeg", resolver.getType(SHARED));
        try (Cursor row = resolver.query(SHARED, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_2.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(size, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // The DATA column holds only the last path segment, not a file-system path.
            assertEquals("photo_2.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
    }

    @Test
    public void aMissingAssetIsNotFoundAndHasNoSize() throws Exception {
        Uri missing = Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/Gallery84036/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message carries the full URI that failed.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            // getColumnIndex returns -1 for an absent column: the row has no SIZE column when
            // there is nothing to measure.
            assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(row.moveToFirst());
            // The display name is still the last path segment.
            assertEquals("none.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
