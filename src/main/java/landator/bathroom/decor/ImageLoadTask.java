/*
 * Run by ImageCache.load on the thread pool after a cache miss. The caller tags the view with the
 * asset path first. The cache entry is written from the background thread whether or not the view
 * is still waiting.
 */
package landator.bathroom.decor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread into the ImageCache, and shows it in the view only while
 * the view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    /**
     * Weak, so a pending load does not keep a discarded view or its activity alive; get() returns
     * null once the view is collected.
     */
    private final WeakReference<ImageView> view;
    private final Context context;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = new WeakReference<ImageView>(view);
        this.context = view.getContext().getApplicationContext();
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; nothing is cached then.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            ImageCache.getInstance(context).put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = view.get();
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // A null tag marks the view as showing its photo, matching what PhotoViewerFragment
            // does on a cache hit.
            imageView.setTag(null);
        }
    }
}
