/*
 * Stores the running application in a static field during onCreate; getInstance returns null
 * before that.
 */
package landator.bathroom.decor;

import android.app.Application;

public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AndromoApplication getInstance() {
        return instance;
    }
}
