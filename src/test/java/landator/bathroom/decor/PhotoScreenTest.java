/*
 * Runs every gallery's photo screen under Robolectric. It opens at the tapped index, swipes
 * forward and back, and stops at the last photo. The captions menu item hides or shows captions on
 * each live page, and the choice survives recreation. A long-press on the photo opens a context
 * menu with wallpaper and share items.
 */
package landator.bathroom.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Fakes a drag as a down, two moves and an up 10 ms apart. The first move covers a quarter of
     * the way, so a drag from 288 to 32 passes 224. It then idles so the page settles.
     */
    private static void swipe(View pager, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX * 3 + toX) / 4, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, y, 0));
        Screens.idle();
    }

    @Test
    public void everyPhotoScreenStartsAtTheTappedPhotoAndSwipesToTheNext() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            // Opened at index 1, the pager must show the second photo.
            Activity photos = Robolectric.buildActivity(Screens.photos(gallery), Screens.at(1)).setup().get();
            Screens.idle();
            PhotoViewPager pager = photos.findViewById(R.id.pager);
            assertEquals(1, pager.getCurrentItem());
            View page = Screens.shownPage(photos);
            assertEquals("Photo 2", text(page, R.id.photo_title));
            assertTrue(text(page, R.id.photo_caption).endsWith("photo 2 of 3"));
            ImageView photo = page.findViewById(R.id.photo);
            Screens.waitForImage(photo);
            assertNotNull(photo.getDrawable());

            // Dragging from 90% to 10% of the width moves to the next page.
            swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
            assertEquals(gallery, 2, pager.getCurrentItem());
            assertEquals("Photo 3", text(Screens.shownPage(photos), R.id.photo_title));
            swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
            // Index 2 is the last of the three photos, so a further swipe stays put.
            assertEquals("no page past the last", 2, pager.getCurrentItem());
            swipe(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
            assertEquals("Photo 2", text(Screens.shownPage(photos), R.id.photo_title));
        }
    }

    @Test
    public void everyPhotoScreenTogglesTheCaptionsOfAllLivePagesAndKeepsThemOnRecreation() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Screens.photos(gallery), Screens.at(1)).setup();
            Screens.idle();
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            PhotoViewPager pager = controller.get().findViewById(R.id.pager);
            // At index 1, ViewPager's default keeps one page on each side, so pages 0, 1 and 2 are
            // all live and the toggle must reach each.
            assertEquals(3, pager.getChildCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(gallery, View.GONE, pager.getChildAt(i).findViewById(R.id.caption_panel).getVisibility());
            }

            // A drag from x 300 to x 10 advances to index 2 before the screen is recreated.
            swipe(pager, 300, 10);
            controller.recreate();
            Screens.idle();
            pager = controller.get().findViewById(R.id.pager);
            // After recreation at index 2, only pages 1 and 2 are within reach, so two live pages
            // remain.
            assertEquals("the restored pages are reused", 2, pager.getChildCount());
            assertEquals("the swiped-to photo is kept", 2, pager.getCurrentItem());
            View shown = Screens.shownPage(controller.get());
            assertEquals("Photo 3", text(shown, R.id.photo_title));
            // Still hidden, as each page keeps its caption state in its fragment arguments.
            assertEquals(gallery, View.GONE, shown.findViewById(R.id.caption_panel).getVisibility());

            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            // A second toggle shows the caption again on the recreated screen.
            assertEquals(View.VISIBLE, Screens.shownPage(controller.get()).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    @Test
    public void aLongPressOnThePhotoOpensTheScreensContextMenu() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            Activity photos = Robolectric.buildActivity(Screens.photos(gallery), Screens.at(0)).setup().get();
            Screens.idle();
            View photo = Screens.shownPage(photos).findViewById(R.id.photo);
            // registerForContextMenu made the photo long-clickable.
            assertTrue(photo.isLongClickable());
            ContextMenu menu = Screens.contextMenu(photos, photo);
            // Items are found by title, so menu order does not matter.
            assertNotNull(gallery, Screens.itemTitled(menu, photos, R.string.photo_context_menu_wallpaper));
            assertNotNull(gallery, Screens.itemTitled(menu, photos, R.string.photo_context_menu_share));
        }
    }
}
