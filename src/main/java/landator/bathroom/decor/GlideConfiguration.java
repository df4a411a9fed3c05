package landator.bathroom.decor;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide module that sets the default decode format.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        // Decodes bitmaps as full 32-bit ARGB for quality, at twice the memory of RGB_565.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
