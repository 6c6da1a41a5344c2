/*
 * Renders a horizontal strip of users' avatars with a "more" entry and a tips line that appears
 * briefly and then collapses. renderCardData copies the item's user list into a RecyclerView
 * adapter and shows the tips text when the item has more. It then asks the nested handler to hide
 * the line after 2.5 seconds; the handler calls back into hideMoreTips, which animates the tips
 * height to zero. The card's users list and the adapter's list hold the same UserDetails objects,
 * so onReddotEvent and avatar clicks can clear a user's update flag and simply redraw.
 */
package com.kg.v1.card.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.UserDetails;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardItem;
import com.kg.v1.eventbus.ReddotEvent;
import com.kg.v1.mine.MineBaseActivity;
import com.kg.v1.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.base.WeakHandler;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowUserListCardViewImpl extends AbsCardItemViewForMain {
    private RecyclerView recyclerView;
    private View moreView;
    private View tipsLayout;
    /**
     * The item's own list as of the last bind, searched by onReddotEvent. The adapter keeps a
     * separate list that holds the same objects.
     */
    private List<UserDetails> users;
    private FollowUserAdapter adapter;
    private TextView tipsTextView;
    private Context context = null;
    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow; red-dot updates are
     * dropped while it is set.
     */
    private boolean detached = false;
    /**
     * One handler per card; its delayed message collapses this card's tips line.
     */
    private FollowUserListHandler handler = new FollowUserListHandler(this);

    public FollowUserListCardViewImpl(Context context) {
        super(context);
        this.context = context;
        detached = false;
    }

    /**
     * Animates the tips text height from its current layout height to the target over 100 ms and
     * hides the text when done; below Honeycomb it jumps straight to the target. hideMoreTips only
     * ever passes 0.
     */
    private void animateHeight(int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int x = getVisibleHeight();
            final ValueAnimator animator = ValueAnimator.ofInt(x, height);
            animator.setDuration(100L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        setVisibleHeight(((Integer) animation.getAnimatedValue()).intValue());
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tipsTextView.setVisibility(View.GONE);
                }
            });
            animator.start();
        } else {
            setVisibleHeight(height);
            tipsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Grows the tips text from size 11 to 14 over dur milliseconds, so the line has a short pop
     * when shown; older platforms set 14 directly.
     */
    private void animateTextSize(int dur) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ValueAnimator animator = ValueAnimator.ofFloat(11, 14);
            animator.setDuration((long) dur).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        tipsTextView.setTextSize(((Float) animation.getAnimatedValue()));
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        } else {
            tipsTextView.setTextSize(14);
        }
    }

    /**
     * Reads the height from the layout params rather than the measured height, because the
     * animations change only the params. Returns 0 while the text view has not been found.
     */
    private int getVisibleHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (tipsTextView != null) {
                return tipsTextView.getLayoutParams().height;
            }
            return 0;
        } else if (tipsTextView != null) {
            return tipsTextView.getLayoutParams().height;
        } else {
            return 0;
        }

    }

    /**
     * Negative targets clamp to 0. This also covers params holding MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2): animating from -2 to 0 writes 0 at every step.
     */
    private void setVisibleHeight(int height) {
        if (tipsTextView != null) {
            int i;
            if (height < 0)
                i = 0;
            else
                i = height;
            android.view.ViewGroup.LayoutParams params = tipsTextView.getLayoutParams();
            params.height = i;
            tipsTextView.setLayoutParams(params);
        }

    }


    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.subscribe_user_recycler_view);
        moreView = findViewById(R.id.subscribe_more);
        tipsTextView = findViewById(R.id.more_tips_txt);
        tipsLayout = findViewById(R.id.more_tips_ly);
        moreView.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // A horizontal LinearLayoutManager makes the avatars scroll sideways in a single row.
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onContentClick(View v) {
        int id = v.getId();
        if (id == R.id.subscribe_more) {
            // The "more" button and the tips line open the same activity with different start
            // types, 7 and 4.
            MineBaseActivity.startWithType(getContext(), 7);
        } else if (id == R.id.more_tips_ly) {
            MineBaseActivity.startWithType(getContext(), 4);
        }
    }

    @Override
    public void renderCardData(CardItem item) {
        if (item != null) {
            users = item.getUserList();
            // The adapter is created once per card and reused on later binds; only its data is
            // replaced.
            if (adapter == null)
                adapter = new FollowUserAdapter(context);
            recyclerView.setAdapter(adapter);
            if (item.hasMore()) {
                // A previous hide left the tips height at 0, and a recycled card keeps that value.
                // The height is therefore restored to margin_35 before the line is shown again.
                setVisibleHeight((int) getResources().getDimension(R.dimen.margin_35));
                animateTextSize(150);
            }
            // Visibility decides the timer. A shown line is hidden again 2.5 s later, and a hidden
            // one cancels any hide still pending from an earlier bind.
            tipsTextView.setVisibility(item.hasMore() ? View.VISIBLE : View.GONE);
            if (tipsTextView.getVisibility() == View.VISIBLE) {
                handler.scheduleHide();
            } else {
                handler.cancelHide();
            }
            // setUsers copies references into the adapter's own list and ignores null, so a null
            // user list keeps the previous avatars on screen.
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
        }
    }

    public void onReddotEvent(ReddotEvent event) {
        // Ignored while detached, before the first bind, when there are no users, or when the uid
        // is empty.
        if (detached || adapter == null || CollectionUtils.isEmpty(users) || TextUtils.isEmpty(event.uid))
            return;
        // A throwaway UserDetails carries only the event uid. The key extractor compares user ids,
        // so the match returned is the bound list's own object.
        UserDetails target = new UserDetails();
        target.setUserId(event.uid);
        UserDetails user = CollectionUtils.find(users, target, new CollectionUtils.KeyExtractor<UserDetails, String>() {
            @Override
            public String getKey(UserDetails obj) {
                return obj.getUserId();
            }
        });
        if (user != null) {
            // The adapter's list holds this same object, so clearing the flag here and redrawing
            // hides that avatar's red dot.
            user.setNewUpdate(false);
            adapter.notifyDataSetChanged();
        }
    }

    public class FollowUserAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<UserDetails> users;

        public FollowUserAdapter(Context context) {
            this.context = context;
            users = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return users.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((UserViewHolder) holder, position);
        }


        public void bindViewHolder(UserViewHolder holder, int position) {
            holder.bind(users.get(position));
        }

        public void setUsers(List<UserDetails> users) {
            if (users != null) {
                this.users.clear();
                this.users.addAll(users);
            }
        }

        public UserViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.kg_simple_follow_user_item, null);
            UserViewHolder viewHolder = new UserViewHolder(view);
            return viewHolder;
        }

        class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CircleImageView logoView;
            public ImageView redDotView;
            public UserDetails user;

            public UserViewHolder(View view) {
                super(view);
                logoView = view.findViewById(R.id.user_logo_img);
                redDotView = (ImageView) view.findViewById(R.id.reddot_img);
                view.setOnClickListener(this);
            }

            /**
             * A null user leaves the holder showing its previous avatar and dot. The 120 icon from
             * the icon set is used when present; otherwise the single icon URL is used.
             */
            public void bind(UserDetails user) {

                if (user != null) {
                    this.user = user;
                    redDotView.setVisibility(this.user.isNewUpdate() ? View.VISIBLE : View.GONE);

                    if (user.getUserIcons() != null) {
                        ImageLoader.getInstance().displayImage(user.getUserIcons().getIcon120(), logoView, (ImageOptions.getUserAvatarOptions()));
                    } else {
                        ImageLoader.getInstance().displayImage(user.getUserIcon(), logoView, (ImageOptions.getUserAvatarOptions()));
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Clears the update flag on the shared UserDetails before redrawing the dot. It
                // then stores the user on the card's item, so the ShowUserInfo handler knows which
                // avatar was tapped.
                user.setNewUpdate(false);
                redDotView.setVisibility(this.user.isNewUpdate() ? View.VISIBLE : View.GONE);
                ((CardItem) cardDataItem).setUserDetails(user);
                dispatchCardEvent(CardEvent.ShowUserInfo);
            }
        }
    }

    /**
     * Message code 200 is the only message used; it triggers hideMoreTips on the owning card.
     */
    public static class FollowUserListHandler extends WeakHandler<FollowUserListCardViewImpl> {

        public FollowUserListHandler(FollowUserListCardViewImpl followUserListCardView) {
            super(followUserListCardView);
        }

        public void cancelHide() {
            if (hasMessages(200)) {
                removeMessages(200);
            }
        }

        public void scheduleHide() {
            // Removing first keeps a single pending hide, so rebinding restarts the 2.5 s
            // countdown instead of stacking hides.
            removeMessages(200);
            Message msg = obtainMessage();
            msg.what = 200;
            sendMessageDelayed(msg, 2500L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getOwner can be null once the card is gone, and then the message does nothing.
            if (getOwner() != null)
                getOwner().hideMoreTips();
        }
    }

    void hideMoreTips() {
        // Skipped when no item is bound or the tips view was never found.
        if (cardDataItem != null && tipsTextView != null)
            animateHeight(0);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_card_item_users;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    public void inflateLayout() {
        if (context != null)
            context = null;
    }
}
