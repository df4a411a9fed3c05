package landator.bathroom.decor;

import android.app.WallpaperManager;

public class FeatureFlags {

    /** True when the device does not support or does not allow setting a wallpaper. */
    public static boolean isWallpaperDisabled() {
        // Needs the application instance, so this works only after AndromoApplication.onCreate.
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
