/*
 * Fragment pager that serves pages from a list the caller replaces as a whole through
 * setFragmentList, which also tells the pager to update.
 */
package com.kg.v1.index.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home tab: a fixed list of fragments.
 */
public class IndexPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList = new ArrayList<>();

    public IndexPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        // The list is stored as given, not copied, so the caller's list is what the pager reads.
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
