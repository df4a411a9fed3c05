package landator.bathroom.decor;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * The base of every screen: it sets the screen's layout, its action bar and the Up navigation
 * to the parent screen.
 */
public abstract class AndromoActivity extends FragmentActivity {

    /**
     * The screen type that onCreate writes to the analytics log line.
     */
    protected abstract String getActivityTypeForAnalytics();

    /**
     * When true, onCreate applies the theme the user saved, if any.
     */
    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Parent class names in order. Up on a screen that is not a detail screen opens the first one,
     * so the array must not be empty while the parent is reachable.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * Detail screens go Up through the parent declared in the manifest, not through the class-name
     * array.
     */
    protected abstract boolean isDetailActivity();

    /**
     * This also decides whether the action bar shows the Up arrow.
     */
    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** Sets the screen's layout; subclasses look up its views right after onCreate. */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, which build the window
        // from it.
        int themeId = getHandleCustomWindowColor() ? PreferenceHelper.getThemeId(this) : 0;
        if (themeId != 0) {
            // the window takes its colours from the theme the user saved
            setTheme(themeId);
        }
        super.onCreate(savedInstanceState);
        // Analytics is a service that is not part of this app: a log line stands in for it.
        Log.i("Analytics", getActivityTypeForAnalytics() + ": " + getClass().getSimpleName());
        setContentView();
        // getActionBar is null when the theme has no action bar; then nothing here is configured.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** Up returns a photo screen to its grid, and a grid to its parent screen, reusing it. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home || !isParentReachable()) {
            return super.onOptionsItemSelected(item);
        }
        Intent parent = isDetailActivity() ? getParentActivityIntent()
                : new Intent().setClassName(this, getParentClassNamesArray()[0]);
        // CLEAR_TOP with SINGLE_TOP brings back the parent already in the task instead of stacking
        // a new one.
        parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(parent);
        // Finishing keeps this screen off the back stack even when the parent was not below it.
        finish();
        return true;
    }

    public static class ActivityHelper {

        /**
         * Whether Up can reach a parent screen of this app: one of the activity's parent class
         * names is a screen of this app. The theme names the caller's action bar style.
         */
        public boolean isParentReachable(AndromoActivity activity, String theme) {
            // An empty array means no parent, so Up stays off.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    // Resolving throws when the class is not an activity declared in this app's
                    // manifest.
                    activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not a screen of this app
                }
            }
            return false;
        }
    }
}
