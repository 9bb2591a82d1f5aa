/*
 * Feeds a fixed list of fragments to a ViewPager. Each fragment is attached with no container, and
 * this adapter moves its view into the pager itself.
 */
package com.galravio.company.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each. The pager may sit in a popup window, outside the
 * activity's views where the fragment manager looks for containers, so the fragments are added
 * without one and their views are put into the pager here.
 */
public class FragmentAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final List<Fragment> fragments;

    public FragmentAdapter(FragmentManager manager, List<Fragment> fragments) {
        this.manager = manager;
        this.fragments = fragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            // commitNow runs the add at once, so the fragment's view exists on the next line; a
            // fragment is added only the first time its page is shown.
            manager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
        }
        // A view that is still inside a parent cannot be added again, so pages whose view was
        // never removed are skipped.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view leaves the pager; the fragment stays added and keeps its state for the
        // next visit.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
