/*
 * Shows a right-side player panel that lists related videos as cards and asks the player to play
 * one when it is tapped. After inflation it connects a card adapter to the list. setMediator must
 * be called before the panel can query the play data provider and receive events. Episodes load
 * when the mediator reports playlist data, when loadEpisodesIfEmpty finds no cards, or when the
 * empty-state tip is tapped. A card's play event goes back through the mediator unless the network
 * is unavailable.
 */
package com.daldevik.simpleplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;
import com.daldevik.module.primaryplayer.PlayerUICooperation;
import com.daldevik.view.SimpleListView;
import com.kg.helper.AppHelper;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.design.EventMessage;
import com.kg.v1.player.design.EventMessageType;
import com.kg.v1.player.design.Mediator;
import com.kg.v1.player.design.MediatorColleague;
import com.kg.v1.player.design.ProviderType;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器右侧View
 */
public class UiPlayerControllerRight extends RelativeLayout implements View.OnClickListener {
    private PlayerUICooperation playerUICooperation;
    /**
     * Wraps the Mediator passed to setMediator and stays null until then; every use checks for
     * null, so without it the panel neither loads nor plays.
     */
    private MediatorColleague mediator;
    private SimpleListView episodeListView;

    /**
     * Holds the card rows; loadEpisodes clears it before refilling, and a count of zero is what
     * makes loadEpisodesIfEmpty load.
     */
    private CardAdapter episodeAdapter;

    /**
     * Shown in place of the list when there are no related videos; tapping it retries the load.
     */
    private LinearLayout episodeTipView;

    public UiPlayerControllerRight(Context context) {
        this(context, null);
    }

    public UiPlayerControllerRight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerControllerRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        episodeListView = (SimpleListView) findViewById(R.id.right_ui_list_view);
        episodeTipView = (LinearLayout) findViewById(R.id.right_content_episode_tip);
        episodeTipView.setOnClickListener(this);

        // The context is cast to Activity for the event handler, so this view must be inflated
        // with an Activity context or the cast fails.
        episodeAdapter = new CardAdapter(getContext(), new EpisodeCardAdapter((Activity) getContext()));
        episodeListView.setAdapter(episodeAdapter);
    }

    public void setMediator(Mediator mediator) {
        // Each call builds a new colleague around the given mediator and replaces the previous
        // one.
        this.mediator = new RightEventMediator(mediator);
    }

    public void setPlayerUICooperation(PlayerUICooperation playerUICooperation) {
        this.playerUICooperation = playerUICooperation;
    }

    private class EpisodeCardAdapter extends CardEventHandler {
        public EpisodeCardAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPlay(CardItem item, CardEventItem cardEventItem) {
            // While offline, taps are dropped without sending anything.
            if(!PlayerExtrasBusiness.isNetworkAvailable()){
                return;
            }
            if (mediator != null) {
                Moment video = item.getVideo();
                EventMessage message = new EventMessage();
                message.setVideoData(video);
                mediator.sendEvent(EventMessageType.play_special_video, message);
            }
        }
    }

    /**
     * Rebuilds the list from the play data's related videos; with no mediator or provider nothing
     * changes, not even the existing cards. For example, three related videos give three
     * KgMovieInPlayer cards appended in order, while a null or empty list shows the tip and hides
     * the list.
     */
    private void loadEpisodes() {
        PlayDataCenter playData = null;
        if (mediator != null) {
            playData = (PlayDataCenter) mediator.queryProvider(ProviderType.play_PlayData);
        }
        if (playData != null) {
            episodeAdapter.clearItems();
            List<Moment> datas = playData.getRelatedList();
            if (datas == null || datas.isEmpty()) {
                episodeTipView.setVisibility(View.VISIBLE);
                episodeListView.setVisibility(View.GONE);
            } else {
                episodeTipView.setVisibility(View.GONE);
                List<CardItem> dataList = new ArrayList<>(datas.size());
                for (Moment data : datas) {
                    CardItem item = new CardItem(CardType.KgMovieInPlayer, null);
                    item.setVideo(data);
                    dataList.add(item);
                }
                episodeAdapter.appendItems(dataList);

                // Scrolls back to the first card only when the app-wide setting allows it.
                if (AppHelper.isResetSelectionEnabled()) {
                    episodeListView.setSelection(0);
                }
                episodeListView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadEpisodesIfEmpty() {
        if (episodeAdapter.getCount() == 0) {
            loadEpisodes();
        }
    }

    private class RightEventMediator extends MediatorColleague {

        public RightEventMediator(Mediator mediator) {
            super(mediator);
        }

        @Override
        protected void onEvent(EventMessageType eventType, EventMessage msg) {
            // Only the playlist-data event is handled; every other event type is ignored.
            if (eventType == EventMessageType.data_onGetPlayListData) {
                loadEpisodes();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_content_episode_tip) {
            loadEpisodes();
        }
    }

}
