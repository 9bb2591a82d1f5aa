/*
 * Pager adapter over a list of fragments supplied by the caller, one page per fragment in list
 * order.
 */
package com.galravio.personal.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galravio.main.BaseFragment;

import java.util.List;

/**
 * 资讯轮播: one page a news fragment, in the order given.
 */
public class NewsAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragmentList;

    public NewsAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        // The list is kept by reference, so later changes to it change what getItem and getCount
        // report.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
