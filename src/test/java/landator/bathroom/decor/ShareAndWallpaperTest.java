/*
 * Robolectric tests that drive every gallery's grid screen and photo screen through "set as
 * wallpaper" and "share", using the Screens helpers to build the activities, flush the main looper
 * and read the intents they start. Wallpaper requests are expected to copy the photo into the
 * public Pictures folder, register it with the media store registered before each test, and offer
 * it through an ACTION_ATTACH_DATA chooser. Other tests cover what happens without the storage
 * permission (request, denial, rationale dialog) and with no app to take the photo (a wallpaper
 * picker, or WallpaperManager directly). The last test checks that both share routes send the
 * shown photo's content URI.
 */
package landator.bathroom.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Where the copies go; each test has a storage of its own. */
    private static File folder() {
        // The copies are expected in a subfolder of the public Pictures directory, not in the
        // app's private storage, and the file-name checks below look only here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bathroom Decor");
    }

    @Before
    public void mediaStore() {
        // This runs before each test, so that every resolver call on MediaStore.Images URIs, from
        // the screens or from a test, reaches DeviceMediaStore.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Two screens per gallery, the grid and the photo screen opened at position 0, so six
     * galleries give twelve activities that all stay alive together; one idle at the end runs the
     * work they posted during setup.
     */
    private static List<Activity> everyScreen() throws Exception {
        List<Activity> screens = new ArrayList<Activity>();
        for (String gallery : Screens.GALLERIES) {
            screens.add(Robolectric.buildActivity(Screens.grid(gallery)).setup().get());
            screens.add(Robolectric.buildActivity(Screens.photos(gallery), Screens.at(0)).setup().get());
        }
        Screens.idle();
        return screens;
    }

    /** The first photo's "set as wallpaper": from the grid's long-press menu, or the photo screen's options menu. */
    private static void setFirstPhotoAsWallpaper(Activity screen) {
        // Grid screens are told apart by their R.id.recycler view; photo screens have none and are
        // driven through the options menu item instead.
        if (screen.findViewById(R.id.recycler) != null) {
            // This relies on the grid having laid out its first cell after setup and idle;
            // getChildAt gives null otherwise, and building the context menu would then throw.
            View entry = ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(0);
            ContextMenu menu = Screens.contextMenu(screen, entry);
            // The item is found by its title because the menu is built by the cell's own listener;
            // itemTitled gives null when no title matches.
            screen.onContextItemSelected(Screens.itemTitled(menu, screen, R.string.photo_context_menu_wallpaper));
        } else {
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        }
    }

    private static void assertAttachData(Activity screen) {
        // chosen pops the next started activity from the shadow's queue, so each wallpaper action
        // is checked exactly once.
        Intent attach = Screens.chosen(screen);
        assertEquals(screen.getLocalClassName(), Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Only the prefix is compared because the row id varies; it shows that the copy was
        // registered as an external image.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void everyScreenSetsAPhotoAsWallpaperThroughTheSetAsChooser() throws Exception {
        // The permission is granted first, so that no request flow stands between the menu item
        // and the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        List<Activity> screens = everyScreen();
        for (Activity screen : screens) {
            setFirstPhotoAsWallpaper(screen);
            assertAttachData(screen);
        }
        // A second pass over the photo screens, opened at position 2, uses the photo's long-press
        // menu on the shown page instead of the options menu.
        for (String gallery : Screens.GALLERIES) {
            Activity photos = Robolectric.buildActivity(Screens.photos(gallery), Screens.at(2)).setup().get();
            Screens.idle();
            View photo = Screens.shownPage(photos).findViewById(R.id.photo);
            ContextMenu menu = Screens.contextMenu(photos, photo);
            photos.onContextItemSelected(Screens.itemTitled(menu, photos, R.string.photo_context_menu_wallpaper));
            assertAttachData(photos);
        }
        // each copy has a name of its own: wallpaper.jpg, wallpaper1.jpg, ...
        assertTrue(new File(folder(), "wallpaper.jpg").isFile());
        // Twelve copies from the first loop plus six from the second make 18, named wallpaper.jpg,
        // then wallpaper1.jpg up to wallpaper17.jpg, so wallpaper18.jpg must not exist.
        assertTrue(new File(folder(), "wallpaper17.jpg").isFile());
        assertFalse(new File(folder(), "wallpaper18.jpg").exists());
    }

    @Test
    public void theMediaStoreRowOfTheCopyIsReusedWhenItHasOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Only the media store row is written here, not the file, and its path is the first name a
        // copy gets in fresh storage.
        folder().mkdirs();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, new File(folder(), "wallpaper.jpg").getAbsolutePath());
        Uri existing = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // In fresh storage this screen's copy is named wallpaper.jpg, the path the row already
        // holds, so the chooser is expected to carry that row's URI rather than a new insert.
        Activity photos = Robolectric.buildActivity(Gallery84035_Content.class, Screens.at(0)).setup().get();
        shadowOf(photos).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(existing, Screens.chosen(photos).getData());
    }

    @Test
    public void withoutThePermissionEveryScreenAsksForItAndGoesOnOnlyWhenGranted() throws Exception {
        // The permission is left ungranted here, so every screen has to ask for it.
        for (Activity screen : everyScreen()) {
            setFirstPhotoAsWallpaper(screen);
            // Robolectric records the permission request as a started activity with this action;
            // popping it lets the next check prove that no chooser was started before an answer.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
            // The request code is read back from the request, not hard-coded, so each screen may
            // use a code of its own.
            int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;

            // Denied first, which must start nothing; then granted with the same code, which must
            // resume the pending wallpaper action and start the chooser.
            screen.onRequestPermissionsResult(requestCode, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            assertNull(screen.getLocalClassName(), shadowOf(screen).getNextStartedActivity());
            screen.onRequestPermissionsResult(requestCode, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
            assertAttachData(screen);
        }
    }

    @Test
    public void everyScreenExplainsWhyBeforeAskingWhenTheRationaleIsDue() throws Exception {
        // This makes shouldShowRequestPermissionRationale return true for the storage permission
        // on every screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (Activity screen : everyScreen()) {
            setFirstPhotoAsWallpaper(screen);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(screen.getLocalClassName(), dialog.isShowing());
            assertEquals(screen.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
            // While the explanation is showing, no request may have been made yet; it comes only
            // after the positive button, once the looper has run.
            assertNull(shadowOf(screen).getLastRequestedPermission());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle();
            assertEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    @Test
    public void whenNoAppTakesThePhotoEveryScreenOpensTheWallpaperPickerOrSetsItItself() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(STORAGE);
        // With activity checking on, startActivity throws when no activity resolves the intent,
        // which forces the screens onto their fallbacks.
        shadowOf(application).checkActivities(true);
        WallpaperManager wallpapers = WallpaperManager.getInstance(application);
        List<Activity> screens = everyScreen();

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "wallpaper.picker";
        picker.activityInfo.name = "wallpaper.picker.Picker";
        // A fake picker resolves only ACTION_SET_WALLPAPER, so every screen is expected to start
        // that intent.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (Activity screen : screens) {
            setFirstPhotoAsWallpaper(screen);
            assertEquals(screen.getLocalClassName(), Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
        }

        // With the picker removed nothing resolves either intent, so each screen must set the
        // bitmap through WallpaperManager and start nothing.
        shadowOf(application.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), "wallpaper.picker");
        for (Activity screen : screens) {
            // The bitmap is read before each round, and assertNotSame proves that each screen set
            // a new one, even though every screen uses the same first photo.
            Bitmap before = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
            int toasts = ShadowToast.shownToastCount();
            setFirstPhotoAsWallpaper(screen);
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertNotNull(screen.getLocalClassName(), shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
            assertNotSame(before, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

            // The broadcast is sent twice so that a second toast from the same screen would show
            // up in the count.
            screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            // every live screen receives the broadcast, and only the one that set it speaks, once
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void everyPhotoScreenSharesThePhotoShownFromItsMenus() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            // Position 2 is the third photo, so the expected file is photo_3.jpg; the file names
            // count from 1.
            Activity photos = Robolectric.buildActivity(Screens.photos(gallery), Screens.at(2)).setup().get();
            Screens.idle();
            Uri expected = Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/Gallery" + gallery
                    + "/gallery_581167_182190_" + gallery + "/photo_3.jpg");
            shadowOf(photos).clickMenuItem(R.id.share);
            Intent send = Screens.chosen(photos);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

            // The same shown photo is shared again through its long-press menu, and both routes
            // must give the same URI.
            View photo = Screens.shownPage(photos).findViewById(R.id.photo);
            ContextMenu menu = Screens.contextMenu(photos, photo);
            photos.onContextItemSelected(Screens.itemTitled(menu, photos, R.string.photo_context_menu_share));
            assertEquals(gallery, expected, Screens.chosen(photos).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        }
    }
}
