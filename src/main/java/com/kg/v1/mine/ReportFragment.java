/*
 * Lets the user pick one report reason and send it for a video. Reasons come from a string array
 * whose entries are split by ReportItem.from into a type and a label, and they are shown in a
 * RecyclerView whose row views carry their ReportItem as a tag. The fragment is the click listener
 * for rows, back and send: a row click selects that item alone and enables send, and send posts
 * the selected type with the videoId and contentId taken from the arguments in onCreate.
 */
package com.kg.v1.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.toolbox.ParamsStringRequest;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.toast.ToastManager;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    RecyclerView recyclerView;
    TextView titleText;
    TextView sendText;

    private ReportAdapter adapter;
    private List<ReportItem> items;

    private String videoId;
    private String contentId;

    private void bindViews(View container) {
        recyclerView = (RecyclerView) container.findViewById(R.id.recycler_view);
        titleText = (TextView) container.findViewById(R.id.title);
        sendText = (TextView) container.findViewById(R.id.report_send_tx);

        View backImage = container.findViewById(R.id.title_back_img);
        backImage.setOnClickListener(this);
        sendText.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kg_v1_report_fragment_ly, container, false);
            bindViews(rootView);
            titleText.setText(R.string.reported);
            String[] titles = getResources().getStringArray(R.array.reported_items);
            items = new ArrayList<ReportItem>(titles.length);
            for (int i = 0, n = titles.length; i < n; i++) {
                ReportItem item = new ReportItem();
                item.from(titles[i]);
                items.add(item);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ReportAdapter();
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    /**
     * Finishes the whole host activity rather than popping this fragment.
     */
    void closePage() {
        getActivity().finish();
    }

    void submitSelected() {
        // Holds the first selected item, or null when nothing is selected, in which case
        // submitReport does nothing.
        ReportItem item = null;
        for (ReportItem it : items) {
            if (it.selected) {
                item = it;
                break;
            }
        }
        submitReport(item);
    }

    private void submitReport(ReportItem item) {
        // Nothing is sent without a selection or when PlayerExtrasBusiness reports no network;
        // missing ids are sent as empty strings.
        if (item != null && PlayerExtrasBusiness.isNetworkAvailable()) {
            // This local map shadows the items list field.
            Map<String, String> items = new HashMap<String, String>();
            items.put("videoId", TextUtils.isEmpty(videoId) ? "" : videoId);
            items.put("contentId", TextUtils.isEmpty(contentId) ? "" : contentId);
            items.put("type", item.type);

            ParamsStringRequest request = new ParamsStringRequest(ApiUrls.REPORT_URL, items, null, null);
            RequestManager.getInstance().getRequestQueue().add(request);

            // The success toast appears as soon as the request is queued, without waiting for a
            // response; the selection is then cleared and send stays disabled until another row is
            // picked.
            ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.reported_submit_ok));
            item.selected = false;
            sendText.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only row views carry a ReportItem tag, set in bindItem; selection compares by identity,
        // so exactly one item ends up selected.
        if (tag instanceof ReportItem) {
            sendText.setEnabled(true);
            ReportItem item = (ReportItem) tag;
            for (ReportItem it : items) {
                it.selected = it == item;
            }
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.title_back_img) {
            closePage();
        } else if (v.getId() == R.id.report_send_tx) {
            submitSelected();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoId = bundle.getString("paramsVideoId");
            contentId = bundle.getString("paramsContentId");
        }
        // A missing videoId is only logged; the report can still be sent with an empty videoId.
        if (TextUtils.isEmpty(videoId)) {
            Logger2.warn("report", "videoId can't be empty");
        }
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        public ReportViewHolder(View itemView) {
            super(itemView);
            // The row layout's root view must be a TextView for this cast to succeed.
            labelView = (TextView) itemView;
        }
    }

    public class ReportAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ReportViewHolder) holder, position);
        }

        public void bindItem(ReportViewHolder holder, int position) {
            ReportItem item = items.get(position);
            holder.labelView.setText(item.label);
            holder.labelView.setSelected(item.selected);
            // The tag is reset on every bind, so a recycled row always points at the item it
            // currently shows.
            holder.labelView.setTag(item);
        }

        public ReportViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.kg_v1_common_single_choice_item, parent, false);
            ReportViewHolder holder = new ReportViewHolder(itemView);
            // The listener is attached once per holder; onClick finds the item through the tag.
            holder.labelView.setOnClickListener(ReportFragment.this);
            return holder;
        }
    }

    class ReportItem {
        String type;
        String label;
        boolean selected;

        void from(String itemLable) {
            // Splits on the first dot only, so '2.Spam. Ads' gives type '2' and label 'Spam. Ads';
            // an entry with no dot leaves splits with one element and splits[1] throws.
            String splits[] = itemLable.split("\\.", 2);
            type = splits[0];
            label = splits[1];
        }

    }
}
