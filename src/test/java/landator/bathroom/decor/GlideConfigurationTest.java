/*
 * Starts Glide in the test application and reads its private decodeFormat field by reflection. It
 * checks that the value is ARGB_8888, which the app's Glide module, found through the manifest,
 * applies.
 */
package landator.bathroom.decor;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideStartedInTheAppReadsTheModuleFromTheManifestAndAppliesItsDecodeFormat() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Glide's own default is PREFER_RGB_565
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
    }
}
