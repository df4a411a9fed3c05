package landator.bathroom.decor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's decoded photos by asset path, kept in memory up to an eighth of the heap. */
public class ImageCache {
    private static ImageCache instance;

    private final Context application;
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    // Sizes entries in bitmap bytes to match the byte capacity; without this, each
                    // entry would count as 1.
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context application) {
        this.application = application;
    }

    public static synchronized ImageCache getInstance(Context context) {
        // A different application context gets a fresh, empty cache.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /** A cached photo at once; otherwise null, and the task loads it off the main thread. */
    public BitmapDrawable load(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // The task must not have run yet, since an AsyncTask executes only once. The thread
            // pool lets several decodes run in parallel.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    /**
     * Called by ImageLoadTask from its worker thread; LruCache synchronises its own access.
     */
    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
