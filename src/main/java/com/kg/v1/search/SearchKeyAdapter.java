/*
 * Backs the list of search keywords. setData copies the keys and whether they are history. getView
 * fills a row, shows or hides its delete button and tags the button with the row's position. A tap
 * on that button reports the tagged position to the DeleteCallback.
 */
package com.kg.v1.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveto.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keywords of the search page: history rows carry a delete button, suggestion rows do not. The
 * list is copied on setData, so later changes to the caller's list show only after the next call.
 */
public class SearchKeyAdapter extends BaseAdapter implements View.OnClickListener {

    public interface DeleteCallback {
        /**
         * groupId is always 0 here; childId is the row's position in the current keys.
         */
        void onDelete(int groupId, int childId);
    }

    private final LayoutInflater inflater;
    private final List<String> keys = new ArrayList<>();
    private boolean isHistory;
    private DeleteCallback deleteCallback;

    public SearchKeyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the list; the new keys and mode show only once the adapter is next notified
     * or set again.
     */
    public void setData(List<String> data, boolean isHistory) {
        keys.clear();
        if (data != null) {
            keys.addAll(data);
        }
        this.isHistory = isHistory;
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public String getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are the ids, so an id matches a key only until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_search_key_item, parent, false);
            // The click listener is set once, when the row is first made; a recycled row keeps it,
            // and only the tag below changes.
            convertView.findViewById(R.id.search_key_delete_tx).setOnClickListener(this);
        }
        ((TextView) convertView.findViewById(R.id.search_key_tx)).setText(keys.get(position));
        View deleteView = convertView.findViewById(R.id.search_key_delete_tx);
        deleteView.setVisibility(isHistory ? View.VISIBLE : View.GONE);
        // The tag is set again on every bind, so a recycled row reports the position it now shows,
        // not the one it was made for.
        deleteView.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (deleteCallback != null && v.getTag() instanceof Integer) {
            deleteCallback.onDelete(0, (Integer) v.getTag());
        }
    }
}
