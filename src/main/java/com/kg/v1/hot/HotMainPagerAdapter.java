/*
 * Supplies the hot-section pager with one page fragment per PageDataModel. The pager calls
 * instantiateItem, which lets the state adapter reuse a fragment or build one through getItem. It
 * then hands the fragment its data model and the shared play cooperation, and records it by
 * position so getFragment can reach live pages. destroyItem detaches the cooperation and drops the
 * record. Pages exist only after setDataModels, since getCount is zero while the list is null.
 */
package com.kg.v1.hot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.mirovex.v1.model.PageDataModel;
import com.kg.v1.index.base.IBasePageFragment;
import com.kg.v1.index.base.OuterSquarePlayCooperation;
import com.briledex.v1.log.Logger2;

import java.util.List;

public class HotMainPagerAdapter extends FragmentStatePagerAdapter {
    private List<PageDataModel> dataModels = null;

    private OuterSquarePlayCooperation outerSquarePlayCooperation;

    /**
     * Live fragments keyed by pager position; createFragment fills it, and destroyItem and release
     * empty it.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public HotMainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getFragment(int i) {
        // Yields null when no fragment is recorded for that position, such as one already
        // destroyed or never built.
        return fragments.get(i) != null ? fragments.get(i) : null;
    }

    public Fragment createFragment(ViewGroup container, int position) {
        // The base class returns either a fragment the FragmentManager already holds or a new one
        // from getItem, so the injection below runs for restored and new pages alike.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof HotBasePageFragment) {
            ((IBasePageFragment) fragment).setPageDataModel(dataModels.get(position));
            ((IBasePageFragment) fragment).setOuterSquarePlayCooperation(outerSquarePlayCooperation);
        }
        // Replaces any earlier entry at this position.
        fragments.put(position, fragment);
        if (Logger2.isLogEnabled()) {
            Logger2.debug("HotMainPagerAdapter", "pp call instantiateItem " + position);
            Logger2.debug("HotMainPagerAdapter", "pp fragment call instantiateItem=" + fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createFragment(container, position);
    }

    @Override
    public Fragment getItem(int i) {
        if (Logger2.isLogEnabled()) {
            Logger2.debug("HotMainPagerAdapter", "call getItem " + i);
        }
        // Each call returns a blank page; its data arrives afterwards in createFragment, picked by
        // position.
        return new HotBasePageFragment();
    }

    public List<PageDataModel> getDataModels() {
        return dataModels;
    }

    public void setOuterSquarePlayCooperation2(OuterSquarePlayCooperation outerSquarePlayCooperation) {
        // Only fragments created after this call receive the new value; pages already built keep
        // the one they were given.
        this.outerSquarePlayCooperation = outerSquarePlayCooperation;
    }

    public void setDataModels(List<PageDataModel> l) {
        this.dataModels = l;
        // Makes the pager recount pages and query its items again.
        notifyDataSetChanged();
    }

    public void release() {
        fragments.clear();
        if (null != dataModels) {
            // Clears the same list instance passed to setDataModels, so the caller's list is
            // emptied too.
            dataModels.clear();
            dataModels = null;
        }
    }

    @Override
    public int getCount() {
        return dataModels == null ? 0 : dataModels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dataModels.get(position).title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Fragment fragment = fragments.get(position);
        // The destroyed page stops holding a reference to the shared cooperation.
        if (fragment instanceof IBasePageFragment) {
            ((IBasePageFragment) fragment).setOuterSquarePlayCooperation(null);
        }
        fragments.remove(position);
        if (Logger2.isLogEnabled()) {
            Logger2.debug("HotMainPagerAdapter", "call destroyItem " + position);
        }
    }
}
