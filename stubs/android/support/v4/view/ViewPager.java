/*
 * Stand-in for the Android support library's ViewPager (not served here), with its page change
 * listener. The current page fills the pager, its neighbours wait beside it, and a horizontal
 * swipe moves to the next or previous page. The current page is saved with the view state and
 * restored with it, as after a rotation.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays the pages side by side at (position − current) × (width + margin) plus the drag offset;
 * unlike the library's ViewPager it never calls an adapter's startUpdate, finishUpdate or
 * setPrimaryItem, and it keeps at most one page on each side, with no setOffscreenPageLimit.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset);

        void onPageSelected(int position);
    }

    private final SparseArray<Object> items = new SparseArray<Object>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private int pageMargin;
    private float downX;
    private int dragOffset;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * smoothScroll is ignored and the page jumps at once, where the library's ViewPager animates
     * the scroll.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("currentItem", currentItem);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState", Parcelable.class));
        // With no adapter yet the saved page is dropped; the library's ViewPager keeps it and
        // applies it when an adapter is set.
        if (adapter != null) {
            setCurrentItem(bundle.getInt("currentItem"), false);
        }
    }

    /** Keeps the current page and its neighbours instantiated, and destroys the others. */
    private void populate() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (Math.abs(items.keyAt(i) - currentItem) > 1) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
                items.removeAt(i);
            }
        }
        int last = Math.min(adapter.getCount() - 1, currentItem + 1);
        for (int position = Math.max(0, currentItem - 1); position <= last; position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0) {
                // a page that no position holds any more is not shown
                child.layout(0, 0, 0, 0);
            } else {
                int left = (position - currentItem) * (width + pageMargin) + dragOffset;
                child.layout(left, 0, left + width, b - t);
            }
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && Math.abs(event.getX() - downX) > touchSlop) {
            startDrag();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag();
                }
                drag((int) (event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP and may turn the page, and only the drag distance counts;
            // the library's ViewPager returns to the current page on cancel and also weighs the
            // fling velocity.
            case MotionEvent.ACTION_CANCEL:
                // past a quarter of the width the swipe turns the page
                int target = currentItem;
                if (dragOffset < -getWidth() / 4) {
                    target++;
                } else if (dragOffset > getWidth() / 4) {
                    target--;
                }
                dragging = false;
                dragOffset = 0;
                setCurrentItem(target, true);
                if (listener != null) {
                    listener.onPageScrollStateChanged(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        if (listener != null) {
            listener.onPageScrollStateChanged(1);
        }
    }

    private void drag(int offset) {
        int width = Math.max(1, getWidth());
        // no dragging past the first or the last page
        if ((offset > 0 && currentItem == 0) || (offset < 0 && currentItem == adapter.getCount() - 1)) {
            offset = 0;
        }
        dragOffset = Math.max(-width, Math.min(width, offset));
        if (listener != null) {
            // the listener is told the leftmost page in view and how far the next one has come in
            if (dragOffset > 0) {
                listener.onPageScrolled(currentItem - 1, 1f - dragOffset / (float) width);
            } else {
                listener.onPageScrolled(currentItem, -dragOffset / (float) width);
            }
        }
        requestLayout();
    }
}
