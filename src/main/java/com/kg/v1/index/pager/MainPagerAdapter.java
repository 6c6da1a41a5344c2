/*
 * Feeds a ViewPager one page fragment per PageDataModel, where the list's order sets each page's
 * position and title. getItem only builds an empty fragment. instantiateItem hands the page its
 * model and the shared OuterSquarePlayCooperation, and records it by position. destroyItem undoes
 * both. setPageDataList must come before the pager asks for pages, because getItem, getPageTitle
 * and instantiateItem index the list directly; after onDestroy, getCount reports zero pages.
 */
package com.kg.v1.index.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.mirovex.v1.model.PageDataModel;
import com.kg.v1.index.base.BasePageFragmentV2;
import com.kg.v1.index.base.IBasePageFragment;
import com.kg.v1.index.base.OuterSquarePlayCooperation;
import com.kg.v1.mine.FollowFragment;

import java.util.List;

/**
 * Category pages of the channel pager: a feed page per category, the follow page for type "3".
 * Keeps the live page of each position for getCurrent.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Position i of the pager is element i of this list; while it is null the pager sees zero
     * pages.
     */
    private List<PageDataModel> pageDataList;
    private OuterSquarePlayCooperation outerSquarePlayCooperation;
    /**
     * Holds only the positions currently instantiated, so a page scrolled far enough away to be
     * destroyed reads as null here.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPageDataList(List<PageDataModel> pageDataList) {
        this.pageDataList = pageDataList;
    }

    public List<PageDataModel> getFragmentsExtra() {
        return pageDataList;
    }

    public void setOuterSquarePlayCooperation(OuterSquarePlayCooperation outerSquarePlayCooperation) {
        this.outerSquarePlayCooperation = outerSquarePlayCooperation;
    }

    /** The live page at position, or null before it is made or after it is destroyed. */
    public Fragment getCurrent(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter returns the fragment it still holds for this position, or else
        // calls getItem. The model and cooperation are therefore pushed on every call, including
        // for a fragment rebuilt from saved state.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof IBasePageFragment) {
            ((IBasePageFragment) fragment).setPageDataModel(pageDataList.get(position));
            ((IBasePageFragment) fragment).setOuterSquarePlayCooperation(outerSquarePlayCooperation);
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Only type "3" gives the follow page; any other type, null included, gets the feed page,
        // since "3".equals(null) is false.
        if ("3".equals(pageDataList.get(position).type)) {
            return new FollowFragment();
        }
        return new BasePageFragmentV2();
    }

    @Override
    public int getCount() {
        return pageDataList == null ? 0 : pageDataList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageDataList.get(position).title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The fragment is taken from the map rather than from object, and its cooperation is
        // cleared so the removed page no longer holds it.
        Fragment fragment = fragments.get(position);
        if (fragment instanceof IBasePageFragment) {
            ((IBasePageFragment) fragment).setOuterSquarePlayCooperation(null);
        }
        fragments.remove(position);
    }

    public void onDestroy() {
        // Afterwards getCurrent returns null for every position and getCount returns 0.
        fragments.clear();
        pageDataList = null;
    }
}
