/*
 * Stand-in for the Android support library's FragmentActivity (not served here): a framework
 * Activity whose support fragment manager hands on to the framework's.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // This returns a new wrapper on every call; the support library returns one lasting
        // manager.
        return new FragmentManager(getFragmentManager());
    }
}
