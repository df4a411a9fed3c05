/*
 * Starts an intent from the given activity, for screens that launch other screens.
 */
package landator.bathroom.decor;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
