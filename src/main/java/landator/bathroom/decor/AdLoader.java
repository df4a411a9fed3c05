/*
 * Stand-in for the ad service, which is not part of this app: no ad is loaded, and the ad area
 * stays empty.
 */
package landator.bathroom.decor;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import landator.bathroom.decor.ads.AdConfig;

public class AdLoader {

    /**
     * Loads with no config, so the config is logged as null.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, null);
    }

    /**
     * Only logs the screen's class name and the config; the layout stays untouched. The activity
     * must not be null.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig config) {
        Log.i("AdLoader", "no ad service: " + activity.getClass().getSimpleName() + " " + config);
    }
}
