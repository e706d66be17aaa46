package garratro.turboeditor.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two pages of framework fragments: 0 the remote panel, 1 the local panel. Each adapter adds its
 * own fragments to the pager and removes them when the pager drops it, so a new adapter always
 * shows the fragments it was given.
 */
public class MyPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final Fragment[] fragments;
    private FragmentTransaction transaction;
    private Fragment primaryFragment;

    public MyPagerAdapter(Activity activity, Fragment remote, Fragment local) {
        fragmentManager = activity.getFragmentManager();
        fragments = new Fragment[] { remote, local };
    }

    public Fragment getRemoteFragment() {
        return fragments[0];
    }

    public Fragment getLocalFragment() {
        return fragments[1];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments[position];
        transaction.add(container.getId(), fragment);
        // Only the page in front shows its options menu, as with FragmentPagerAdapter.
        if (fragment != primaryFragment) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            primaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
