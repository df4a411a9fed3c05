/*
 * Stand-in for the Android support library's ContextCompat (not served here): the framework's
 * permission check does the work.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
