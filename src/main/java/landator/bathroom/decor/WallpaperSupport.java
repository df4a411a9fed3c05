package landator.bathroom.decor;

import android.app.Activity;
import android.content.Intent;

/** What the device offers for setting a wallpaper. */
public class WallpaperSupport {

    /** An app takes a photo to set it as (ATTACH_DATA). */
    public static boolean isSupported() {
        // Only checks that some activity resolves the intent; nothing is started here.
        return handled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** An app picks wallpapers (ACTION_SET_WALLPAPER). */
    public static boolean hasFallback() {
        return handled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Throws ActivityNotFoundException when hasFallback is false, so check that first.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean handled(Intent intent) {
        // Needs AndromoApplication created. An empty result means no app handles the intent.
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
