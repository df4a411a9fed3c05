/*
 * Pads every side of each grid item by round(density) pixels, about 1 dp, so neighbours sit 2 dp
 * apart; at density 2.0 each side gets 2 px, 4 px between two thumbnails.
 */
package landator.bathroom.decor;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

/** Spaces the grid's thumbnails 2 dp apart. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context) {
        halfSpacing = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
