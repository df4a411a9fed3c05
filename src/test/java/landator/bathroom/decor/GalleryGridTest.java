/*
 * Runs every gallery grid under Robolectric. Thumbnails load, and a tap opens the photo screen at
 * that index. A cached thumbnail appears without a load. A load that finishes after its view was
 * rebound leaves the view alone. A long-press shares the photo through the asset provider's
 * content URI.
 */
package landator.bathroom.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    @Test
    public void everyGridShowsItsThumbnailsAndOpensATappedOneAtItsPosition() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            Activity grid = Robolectric.buildActivity(Screens.grid(gallery)).setup().get();
            RecyclerView recycler = grid.findViewById(R.id.recycler);
            // Runs pending main-thread work so the grid binds its rows.
            Screens.idle();
            // a third of the default 320x470 screen's shorter side is 106 pixels: 4 columns of 80
            assertEquals(4, recycler.getNumColumns());
            // Each gallery holds three photos, so only three rows exist.
            assertEquals(3, recycler.getChildCount());
            for (int i = 0; i < 3; i++) {
                ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
                // Waits until the thumbnail's load has delivered, since a first bind may have
                // missed the cache.
                Screens.waitForImage(thumbnail);
                assertNotNull(gallery, thumbnail.getDrawable());
                assertEquals(80, thumbnail.getLayoutParams().width);
            }

            recycler.getChildAt(2).performClick();
            Intent opened = shadowOf(grid).getNextStartedActivity();
            assertEquals(Screens.photos(gallery).getName(), opened.getComponent().getClassName());
            // Positions are zero-based: the third thumbnail opens index 2.
            assertEquals(2, opened.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void aCachedThumbnailShowsAtOnce() throws Exception {
        Context application = RuntimeEnvironment.getApplication();
        String path = "Gallery84031/gallery_581167_182190_84031/thumb_1.jpg";
        ImageLoadTask load = new ImageLoadTask(new ImageView(application), path);
        // The assertion expects a miss: load returns null and starts this task on the thread pool,
        // and get() then waits for doInBackground, which has stored the drawable.
        assertNull(ImageCache.getInstance(application).load(path, load));
        BitmapDrawable loaded = load.get();

        Activity grid = Robolectric.buildActivity(Gallery84031.class).setup().get();
        Screens.idle();
        ImageView cached = ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.thumbnail);
        // The grid's first thumbnail gets that very drawable from the cache, and its tag is
        // cleared as on any hit.
        assertSame(loaded, cached.getDrawable());
        assertNull(cached.getTag());
    }

    @Test
    public void aLoadThatFinishesAfterItsViewWasReboundDoesNotLandThere() throws Exception {
        Activity grid = Robolectric.buildActivity(Gallery84032.class).setup().get();
        ImageView view = new ImageView(grid);
        String path = "Gallery84032/gallery_581167_182190_84032/photo_3.jpg";
        ImageLoadTask load = new ImageLoadTask(view, path);
        view.setTag(path);
        assertNull(ImageCache.getInstance(grid).load(path, load));
        // Rebinds the view before the load ends, so onPostExecute finds a different tag.
        view.setTag("another photo");
        load.get();
        Screens.idle();
        // Nothing lands in the view, yet the decoded photo is cached. Calling load with a null
        // task returns it without running a task, because it is a hit.
        assertNull(view.getDrawable());
        assertNotNull(ImageCache.getInstance(grid).load(path, null));
        // The tag is cleared only when it matched, so the new one stays.
        assertEquals("another photo", view.getTag());
    }

    @Test
    public void everyGridSharesALongPressedPhotoThroughTheAssetProvider() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            Activity grid = Robolectric.buildActivity(Screens.grid(gallery)).setup().get();
            Screens.idle();
            View entry = ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1);
            // Long-presses the second entry; its menu holds two items.
            ContextMenu menu = Screens.contextMenu(grid, entry);
            assertEquals(2, menu.size());
            grid.onContextItemSelected(Screens.itemTitled(menu, grid, R.string.photo_context_menu_share));
            Intent send = Screens.chosen(grid);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            // The stream URI is the provider's authority followed by the asset path of the second
            // entry's full photo, photo_2, not its thumbnail.
            assertEquals(Uri.parse("content://landator.bathroom.decor.provider.FileAssetProvider/Gallery" + gallery
                    + "/gallery_581167_182190_" + gallery + "/photo_2.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        }
    }
}
