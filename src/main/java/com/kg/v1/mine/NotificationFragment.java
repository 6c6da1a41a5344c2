/*
 * Shows a two-page notification screen: a ViewPager with a tab strip, backed by a
 * FragmentPagerAdapter. buildNotificationList turns each entry of pageTitles into a PageDataModel,
 * and that list sets the adapter's page count and titles, while getItem creates a
 * MineNotificationPage per position using the commentIds and pageNames at the same index. The
 * adapter caches live page fragments by position as the pager creates and destroys them, and
 * onDestroy clears the cache and the shared list.
 */
package com.kg.v1.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanveto.player.R;
import com.mirovex.v1.model.PageDataModel;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.index.view.PagerSlidingTabStrip;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private ImageView backImage;
    private PagerSlidingTabStrip tabStrip;
    private NotificationPagerAdapter pagerAdapter;
    private List<PageDataModel> notificationList = new ArrayList<PageDataModel>();
    /**
     * pageTitles, commentIds and pageNames are read at the same position, so they must stay the
     * same length; the length of pageTitles decides how many pages exist.
     */
    private String[] pageTitles = new String[]{"",""};
    private String[] commentIds = new String[]{"",""};
    private String[] pageNames= new String[]{"",""};
    private ViewPager viewPager;
    /**
     * Index of the selected page, kept up to date by onPageSelected and compared against in the
     * tab click handler.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kg_mine_notification_ui, container, false);

            backImage = (ImageView) rootView.findViewById(R.id.title_back_img);
            backImage.setOnClickListener(this);

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.nav_pager_tabs);
            viewPager = (ViewPager) rootView.findViewById(R.id.notification_viewpager);
            // With a limit of 1 and only two pages, both page fragments stay alive while either
            // one is shown.
            viewPager.setOffscreenPageLimit(1);

            pagerAdapter = new NotificationPagerAdapter(getChildFragmentManager());
            // The list must be filled before setItems, since getCount reads its size and the pager
            // asks for the count when the adapter is set.
            buildNotificationList();
            pagerAdapter.setItems(notificationList);
            viewPager.setAdapter(pagerAdapter);

            tabStrip.setViewPager(viewPager);
            tabStrip.setTextSize(DensityUtils.dip2px(getContext(), 16));
            tabStrip.setTypeface(null, Typeface.NORMAL);
            tabStrip.setTextColorResource(R.color.tab_color);

            setupTabs();
        }

        return rootView;
    }

    private void setupTabs() {
        tabStrip.setTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int i) {
                if (currentPage == i) {

                }
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:

                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:

                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment activeFragment = pagerAdapter.getFragmentAt(currentPage);
                currentPage = position;
            }
        });
    }

    private void buildNotificationList(){
        for (int i=0;i<pageTitles.length;i++){
            PageDataModel data = new PageDataModel();
            data.title = pageTitles[i];
            // Every page gets the same URL and the same starting values; pages differ only by
            // title here.
            data.offset = "0";
            data.type = "3";
            data.index = -1;
            data.setUrl(ApiUrls.MINE_NOTIFICATION_URL);
            notificationList.add(data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img){
            getActivity().onBackPressed();
        }
    }

    private class NotificationPagerAdapter extends FragmentPagerAdapter {
        /**
         * Maps a position to the fragment the pager currently has attached there; filled in
         * instantiateItem and emptied in destroyItem.
         */
        private SparseArray<Fragment> pageCache = new SparseArray<Fragment>();
        private List<PageDataModel> items = null;

        public NotificationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MineNotificationPage mineNotificationPage = new MineNotificationPage();
            CardItem cardItem = new CardItem(CardType.Comment,null);
            CommentBean commentBean = new CommentBean();
            commentBean.setCommentId(commentIds[position]);
            cardItem.setComment(commentBean);
            mineNotificationPage.setCommentBean(cardItem, pageNames[position],null);
            if (position == 0){
                mineNotificationPage.setCurrentNotificationPageType(CardType.MineNotification_comment);
            }else if (position == 1){
                mineNotificationPage.setCurrentNotificationPageType(CardType.MineNotification_commend);
            }
            return mineNotificationPage;
        }

        public void clear() {
            // items is the same list object as the fragment's notificationList, so clearing it
            // here also empties that list.
            pageCache.clear();
            if (items != null) {
                items.clear();
                items = null;
            }
        }

        public void setItems(List<PageDataModel> item) {
            items = item;
            notifyDataSetChanged();
        }

        public Fragment getFragmentAt(int position) {
            // Returns null when the page at this position is not currently instantiated.
            Fragment fragment = pageCache.get(position);
            return fragment != null ? fragment : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps getFragmentAt from returning a page the pager has already
            // detached.
            pageCache.remove(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Assumes items is set; the pager only asks for titles of positions below getCount.
            return items.get(position).title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment if the manager still holds one, otherwise a new
            // one from getItem; either way it is recorded in the cache.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pageCache.put(position, fragment);
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pagerAdapter is only non-null if onCreateView ran, so the adapter and the list are
        // released together in that case.
        if (pagerAdapter != null) {
            pagerAdapter.clear();
            pagerAdapter = null;
            if (notificationList != null){
                notificationList.clear();
                notificationList = null;
            }
            notificationList = null;
        }
    }
}
