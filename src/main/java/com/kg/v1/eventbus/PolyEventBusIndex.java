/*
 * Supplies greenrobot EventBus with a prebuilt table that maps subscriber classes to their handler
 * method names and event types, so registration can read handlers from the table instead of
 * scanning each class by reflection. The static initializer fills one class-keyed map through
 * putIndex, once, during class initialization, and getSubscriberInfo only reads it after that. The
 * table takes effect only when an instance is passed to the bus builder's addIndex. Handlers are
 * named by strings, so this table must be kept in step with the subscriber classes by hand.
 */
package com.kg.v1.eventbus;

import com.mirovex.event.CollectionChangeEvent;
import com.daldevik.simpleplayer.UiPlayerControllerTile;
import com.kg.v1.MainActivity;
import com.kg.v1.card.view.FriendVideoCardItemImpl;
import com.kg.v1.card.view.RecommendUserCardViewImpl;
import com.kg.v1.card.view.RecommendUserCardView;
import com.kg.v1.card.view.SearchUserCardView;
import com.kg.v1.comment.CommentDetailsFragment;
import com.kg.v1.friend.FriendCommentFragment;
import com.kg.v1.friend.FriendsFragment;
import com.kg.v1.friend.OuterFriendSquarePlayFragment;
import com.kg.v1.hot.HotBasePageFragment;
import com.kg.v1.hot.HotSpotFragment;
import com.kg.v1.index.IndexPager;
import com.kg.v1.index.IndexPagerNew;
import com.kg.v1.index.base.BasePageFragmentV2;
import com.kg.v1.index.base.OuterSquarePlayFragment;
import com.kg.v1.mine.HomeRecommendUserUI;
import com.kg.v1.mine.MineFollowHomeUI;
import com.kg.v1.mine.MineFollowUsersFragment;
import com.kg.v1.mine.MineHomeFragment;
import com.kg.v1.mine.RecommendMoreFragment;
import com.kg.v1.player.KgPlayerDetailsFragment;
import com.kg.v1.player.KgUIPlayerDetailsHeaderView;
import com.kg.v1.user.UserWithMovieFragment;
import com.kg.v1.user.ui.AccountMgrFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class PolyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact class: a subclass without its own entry is scanned by reflection, and the bus
     * then moves to its superclass, which may be found here.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because every write happens in this static block, which the
        // JVM finishes before getSubscriberInfo can run.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument is the shouldCheckSuperclass flag, and each two-argument
        // SubscriberMethodInfo gets posting-thread delivery, priority 0 and no sticky delivery.
        // The string must match a method declared on that exact class with exactly that parameter
        // type, since the bus resolves it with getDeclaredMethod when it reads the entry and fails
        // registration if it is missing.
        putIndex(new SimpleSubscriberInfo(CommentDetailsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLoginEvent", UserLoginEvent.class),
        }));

        // One handler per event type: for example, a posted CommentEvent reaches onCommentEvent on
        // registered BasePageFragmentV2, MainActivity, MineFollowHomeUI, HotBasePageFragment and
        // FriendsFragment instances.
        putIndex(new SimpleSubscriberInfo(BasePageFragmentV2.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUpdateAction", HomeUpdateEvent.class),
                new SubscriberMethodInfo("onFavoriteEvent", CollectionChangeEvent.class),
                new SubscriberMethodInfo("DislikeEvent", DislikeEvent.class),
                new SubscriberMethodInfo("onDownLoadEvent", VideoDownLoadEvent.class),
                new SubscriberMethodInfo("onVideoUpDownEvent", VideoUpDownEvent.class),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class),
                new SubscriberMethodInfo("onUpdateFollow", UpdateFollow.class),
                new SubscriberMethodInfo("onListNotified", EngineerModeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(OuterFriendSquarePlayFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("subscribePlayerEvent", PlayerEvent.class),
        }));

        // Login handlers go by two names, onUserLogin in six entries and onUserLoginEvent in five.
        // Both take the UserLoginEvent enum, so one post of USER_LOGIN or USER_LOGOUT reaches both
        // kinds.
        putIndex(new SimpleSubscriberInfo(RecommendUserCardViewImpl.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLogin", UserLoginEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(FriendVideoCardItemImpl.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLogin", UserLoginEvent.class),
        }));

        // The handler named DislikeEvent shares its name with its event class, but the string is
        // read only as a method name.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onRecommendTip", HomeTabTipEvent.class),
                new SubscriberMethodInfo("DislikeEvent", DislikeEvent.class),
                new SubscriberMethodInfo("onFavoriteEvent", CollectionChangeEvent.class),
                new SubscriberMethodInfo("onVideoUpDownEvent", VideoUpDownEvent.class),
                new SubscriberMethodInfo("onCacheVideo", VideoCacheEvent.class),
                new SubscriberMethodInfo("onUpdateFollow", UpdateFollow.class),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(OuterSquarePlayFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("subscribePlayerEvent", PlayerEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(UiPlayerControllerTile.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownLoadEvent", VideoDownLoadEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(SearchUserCardView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLogin", UserLoginEvent.class),
        }));

        // One event type can map to differently named methods. UpdateFollow goes to onEventFollow
        // here, onUpdateFollow on MainActivity and subscribeFollowEvent on FriendsFragment, so
        // renaming a handler means editing only its own entry.
        putIndex(new SimpleSubscriberInfo(KgPlayerDetailsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onVideoUpDownEvent", VideoUpDownEvent.class),
                new SubscriberMethodInfo("onDownLoadEvent", VideoDownLoadEvent.class),
                new SubscriberMethodInfo("onUserLoginEvent", UserLoginEvent.class),
                new SubscriberMethodInfo("onEventFollow", UpdateFollow.class),
                new SubscriberMethodInfo("onFavoriteEvent", CollectionChangeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(HotSpotFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBasePagePrepareOk", BasePageEvent.class),
                new SubscriberMethodInfo("onRecommendTip", HomeTabTipEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(MineFollowUsersFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUpdateFollow", UpdateFollow.class),
        }));

        putIndex(new SimpleSubscriberInfo(RecommendMoreFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowEvent", UpdateFollow.class),
        }));

        putIndex(new SimpleSubscriberInfo(AccountMgrFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLoginEvent", UserLoginEvent.class),
        }));

        // The only entry that subscribes to UserAccountChangedEvent.
        putIndex(new SimpleSubscriberInfo(MineHomeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserAccountInfoChanged", UserAccountChangedEvent.class),
        }));

        // IndexPager, IndexPagerNew and HotSpotFragment list the same two handlers, so each
        // registered instance of them gets both BasePageEvent and HomeTabTipEvent.
        putIndex(new SimpleSubscriberInfo(IndexPager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBasePagePrepareOk", BasePageEvent.class),
                new SubscriberMethodInfo("onRecommendTip", HomeTabTipEvent.class),
        }));

        // The only entry that subscribes to ReddotEvent.
        putIndex(new SimpleSubscriberInfo(MineFollowHomeUI.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUpdateFollowEvent", UpdateFollow.class),
                new SubscriberMethodInfo("onUpdateAction", HomeUpdateEvent.class),
                new SubscriberMethodInfo("onFavoriteEvent", CollectionChangeEvent.class),
                new SubscriberMethodInfo("onVideoUpDownEvent", VideoUpDownEvent.class),
                new SubscriberMethodInfo("onRedDotEvent", ReddotEvent.class),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class),
                new SubscriberMethodInfo("onListNotified", EngineerModeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(HotBasePageFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFavoriteEvent", CollectionChangeEvent.class),
                new SubscriberMethodInfo("onVideoUpDownEvent", VideoUpDownEvent.class),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class),
                new SubscriberMethodInfo("onUpdateFollow", UpdateFollow.class),
                new SubscriberMethodInfo("onListNotified", EngineerModeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(KgUIPlayerDetailsHeaderView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLogin", UserLoginEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(IndexPagerNew.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBasePagePrepareOk", BasePageEvent.class),
                new SubscriberMethodInfo("onRecommendTip", HomeTabTipEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(HomeRecommendUserUI.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowEvent", UpdateFollow.class),
        }));

        putIndex(new SimpleSubscriberInfo(FriendCommentFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLoginEvent", UserLoginEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(UserWithMovieFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onFollowEvent", UpdateFollow.class),
                new SubscriberMethodInfo("onUserLogin", UserLoginEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(RecommendUserCardView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUserLogin", UserLoginEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(FriendsFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("subscribePlayerEvent", PlayerEvent.class),
                new SubscriberMethodInfo("subscribeFollowEvent", UpdateFollow.class),
                new SubscriberMethodInfo("onVideoUpDownEvent", VideoUpDownEvent.class),
                new SubscriberMethodInfo("onUserLoginEvent", UserLoginEvent.class),
                new SubscriberMethodInfo("onCommentEvent", CommentEvent.class),
                new SubscriberMethodInfo("onDownLoadEvent", VideoDownLoadEvent.class),
        }));

    }

    /**
     * HashMap.put replaces an earlier entry for the same class, so a class listed twice would keep
     * only its later handler list; each of the 25 classes above appears once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns the entry for the exact class, or null when it is not indexed, and EventBus then
     * finds that class's handlers by reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
