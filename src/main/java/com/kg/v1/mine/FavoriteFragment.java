/*
 * Shows an editable list of video cards whose request URI, tip type and batch-operation URL all
 * come from a FavoriteBean, which must be set through setFavoriteBean before data is requested.
 * Parsed responses become CardItems marked with status 7 for statistics. Deleting the selected
 * cards sends a map of video id to content id to the bean's operate URL and, for bean type 0 or 1,
 * posts a CollectionChangeEvent or a VideoUpDownEvent on the default EventBus. The server reply
 * goes through OperationListener into dealWithOperationResult, which reloads the list from scratch
 * when fewer than eight cards remain.
 */
package com.kg.v1.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.event.CollectionChangeEvent;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.v1.MainActivity;
import com.kg.v1.base.AbsEditableCardFragment;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.model.FavoriteBean;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.view.Tips;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FavoriteFragment extends AbsEditableCardFragment {

    private final String TAG = "FavoriteFragment";
    private FavoriteBean mPageBean;
    /**
     * Sends both Volley outcomes to one handler; an error passes null, so the single success check
     * covers the failure path as well.
     */
    private class OperationListener implements Response.ErrorListener, Response.Listener<String>{
        @Override
        public void onErrorResponse(VolleyError error) {
            dealWithOperationResult(null);
        }

        @Override
        public void onResponse(String response) {
            dealWithOperationResult(response);
        }
    }

    private void dealWithOperationResult(String jSonData) {
        Logger2.debug(TAG, "result = " + jSonData);
        // The reply can arrive after the fragment is detached, so isAdded gates any list work.
        if(isAdded() && CardParser.isSuccess(jSonData)) {
            // With fewer than 8 cards left after a delete, the list is cleared and requested again
            // so it refills from the server; with 8 or more the current list is kept as is.
            if(mCardAdapter != null && mCardAdapter.getCount() < 8) {
                resetToInit();
                requestData();
            }
        }
    }

    @Override
    protected View createHeaderView() {
        View headerDivider = new View(getContext());
        headerDivider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 10)));
        return headerDivider;
    }

    /**
     * 删除选中的视频
     * @param selectedList 选中的视频item
     */
    @Override
    protected void executeDelete(List<CardItem> selectedList) {
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }
        // ids keeps every selected video id in order, while operateMap is keyed by video id, so a
        // repeated id is sent once with the last content id seen.
        List<String> ids = new ArrayList<>(selectedList.size());
        HashMap<String, String> operateMap = new HashMap<>(selectedList.size());
        for (CardItem cardItem : selectedList) {
            // Cards without a video are skipped and appear in neither the id list nor the request
            // map.
            if (cardItem.getVideo() != null) {
                ids.add(cardItem.getVideo().getVideo().getVideoId());
                operateMap.put(cardItem.getVideo().getVideo().getVideoId(), cardItem.getVideo().getVideo().getContentId());
            }
        }
        OperationListener attentionOperationListener = new OperationListener();
        if (mPageBean != null) {
            // The request is only sent when a bean is set, since the target URL comes from it.
            PlayerExtrasBusiness.postBatchList(mPageBean.getOperateUrl(), operateMap, attentionOperationListener, attentionOperationListener);
        }
        // The events go out right after the request is queued, without waiting for its reply; a
        // bean type other than 0 or 1 posts no event.
        if (mPageBean != null) {
            if (mPageBean.getType() == 0) {
                EventBus.getDefault().post(new CollectionChangeEvent(false, ids));
            } else if (mPageBean.getType() == 1) {
                EventBus.getDefault().post(new VideoUpDownEvent(ids, -1));
            }
        }
    }

    @Override
    public String getRequestCid() {
        return null;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return null;
    }

    @Override
    public String getRequestUri() {
        // Falls back to an empty string rather than null when no bean or URI is set.
        if (mPageBean != null && mPageBean.getRequestUri() != null) {
            return mPageBean.getRequestUri();
        }
        return "";
    }

    @Override
    protected Tips.TipType getTipType() {
        return mPageBean != null ? mPageBean.getTipType() : null;
    }

    @Override
    protected int getTitle() {
        return R.string.kg_favorites;
    }


    @Override
    protected List<CardItem> parse(String jsonData) {
        List<CardItem> result = CardParser.parseEditMovieCards(jsonData);
        // Every parsed card gets status 7 before the list is handed back to the base class.
        StatisticsDeliver.applyCardStatusList(result, 7);
        return result;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRetry() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd("favorite");
        AnalyticsStub.onPageEnd("favorite");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart("favorite");
        AnalyticsStub.onPageStart("favorite");
    }

    public void setFavoriteBean(FavoriteBean favoriteBean) {
        this.mPageBean = favoriteBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // The base layout's title area is hidden here; the result is also stored in mView for the
        // base class to use.
        mView.findViewById(R.id.main_title_area).setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onRequestJump() {
        // Restarts MainActivity without a transition animation, passing MainActivity.tabIndex
        // under the "updateFragment" extra.
        Intent favIntent = new Intent(getActivity(), com.kg.v1.MainActivity.class);
        favIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        favIntent.putExtra("updateFragment", MainActivity.tabIndex);
        getActivity().startActivity(favIntent);
    }
}
