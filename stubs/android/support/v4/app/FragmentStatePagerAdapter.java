/*
 * Stand-in for the Android support library's FragmentStatePagerAdapter (not served here): each
 * page is a fragment added to the pager through the framework's fragment manager, under a tag of
 * its position, so that a fragment the framework restored with its activity is found again.
 */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    /** Returns the live fragment of the position; only when there is none is a new one added. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "page:" + position;
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = (Fragment) fragmentManager.manager.findFragmentByTag(tag);
        }
        if (fragment == null) {
            fragment = getItem(position);
            fragmentManager.manager.beginTransaction().add(container.getId(), fragment, tag)
                    .commitNowAllowingStateLoss();
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        // The page's state is dropped here; the support adapter saves it and restores it when the
        // page returns.
        fragmentManager.manager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
