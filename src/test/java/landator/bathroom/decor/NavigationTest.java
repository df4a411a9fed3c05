/*
 * Checks screen-to-screen navigation. The home list shows six gallery titles and opens the tapped
 * grid, whose action bar shows its title. Up from each grid starts Home with CLEAR_TOP and
 * finishes the grid. Up from each photo screen returns to its grid, and Home offers no Up at all.
 */
package landator.bathroom.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void homeListsTheGalleriesByTitleAndOpensTheOneTapped() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.gallery_list);
        assertEquals(6, list.getCount());
        for (int i = 0; i < 6; i++) {
            // The expected title is found by resource name, for example
            // Gallery84033_activity_title for the third gallery.
            int title = home.getResources().getIdentifier("Gallery" + Screens.GALLERIES[i] + "_activity_title", "string", home.getPackageName());
            assertEquals(home.getString(title), list.getAdapter().getItem(i).toString());
        }
        // Lets the list lay out its rows so getChildAt(2) returns a row.
        Screens.idle();
        // Position 2 is the third gallery, 84033.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Screens.grid("84033").getName(), opened.getComponent().getClassName());

        // Started with the recorded intent, and its action bar must show the same title as the
        // home row.
        Activity grid = Robolectric.buildActivity(Screens.grid("84033"), opened).setup().get();
        assertEquals(home.getString(R.string.Gallery84033_activity_title), grid.getActionBar().getTitle().toString());
    }

    @Test
    public void upLeadsFromEveryGridHomeAndFromEveryPhotoScreenToItsGrid() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            Activity grid = Robolectric.buildActivity(Screens.grid(gallery)).setup().get();
            assertTrue((grid.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // true means the base class handled Up itself rather than passing it on.
            assertTrue(grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = shadowOf(grid).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(grid.isFinishing());

            // Photo screens go up to their own grid rather than to Home.
            Activity photos = Robolectric.buildActivity(Screens.photos(gallery), Screens.at(0)).setup().get();
            assertTrue(photos.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertEquals(Screens.grid(gallery).getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
            assertTrue(photos.isFinishing());
        }
    }

    @Test
    public void theHomeScreenHasNoParentToGoUpTo() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The empty parent-name array leaves nothing to resolve, so Up is off, the home press is
        // not consumed, and nothing finishes.
        assertFalse(home.isParentReachable());
        assertFalse(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertFalse(home.isFinishing());
    }
}
