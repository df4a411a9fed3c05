package landator.bathroom.decor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The photo screens' pager. */
public class PhotoViewPager extends ViewPager {
    /** A page view held for the page in use; the screens clear it when a page is selected. */
    View activeView;

    /**
     * The two-argument constructor lets the pager be inflated from a layout.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
