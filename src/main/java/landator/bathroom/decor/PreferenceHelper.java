package landator.bathroom.decor;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    /** The theme id the user saved, 0 when none was. */
    public static int getThemeId(Context context) {
        // 0 is never a valid resource id, so it stands for no saved theme.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_id", 0);
    }
}
