package landator.bathroom.decor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

/** What the tests share: the twelve screens, and ways to wait for them and open their menus. */
final class Screens {
    /**
     * Each id has a grid screen GalleryNNNNN and a photo screen GalleryNNNNN_Content.
     */
    static final String[] GALLERIES = {"84031", "84032", "84033", "84034", "84035", "84036"};

    /**
     * asSubclass throws ClassCastException for a class that is not an Activity.
     */
    static Class<? extends Activity> grid(String gallery) throws ClassNotFoundException {
        return Class.forName("landator.bathroom.decor.Gallery" + gallery).asSubclass(Activity.class);
    }

    static Class<? extends Activity> photos(String gallery) throws ClassNotFoundException {
        return Class.forName("landator.bathroom.decor.Gallery" + gallery + "_Content").asSubclass(Activity.class);
    }

    static Intent at(int position) {
        // Zero-based: at(2) opens the third photo, which is photo_3.jpg in the share test.
        return new Intent().putExtra("index_position", position);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the view shows a picture (loaded off the main thread). */
    static void waitForImage(ImageView view) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 s, without failing, so callers must check
        // the drawable.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The page view that fills the pager, the one shown. */
    static View shownPage(Activity activity) {
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Neighbours sit a page width plus margin to either side, so only the current page
            // starts at 0.
            if (page.getLeft() == 0 && page.getWidth() == pager.getWidth()) {
                return page;
            }
        }
        return null;
    }

    /** The context menu that a long-press on the view opens. */
    static ContextMenu contextMenu(Activity activity, View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem itemTitled(Menu menu, Activity activity, int titleId) {
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(titleId).contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The intent inside a chooser that the activity started. */
    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Each getNextStartedActivity call takes one intent off the queue, so repeated calls see
        // later starts.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
