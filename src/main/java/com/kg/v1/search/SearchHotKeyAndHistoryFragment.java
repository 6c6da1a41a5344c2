/*
 * Shows the search history and, while the user types, keyword suggestions from the server, both in
 * one adapter. A tapped keyword is reported to the host through SearchKeywordCallback. History is
 * stored as SearchModel rows in SQLite and handled by SearchRecordTask runnables on ThreadManager,
 * one action per task: read, clear, add or delete. Their results come back as mWorkerHandler
 * messages to handleMessageImpl, which updates historyList and the adapter. Suggestion requests
 * all carry one Volley tag, so a new request, showHistoryData or onDestroy cancels any that are
 * pending.
 */
package com.kg.v1.search;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.mirovex.v1.cache.model.SearchModel;
import com.mirovex.v1.cache.model.SearchModelProperties;
import com.daldevik.view.SimpleListView;
import com.kg.v1.base.AbsHandlerFragment;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.ThreadManager;
import com.briledex.v1.net.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchHotKeyAndHistoryFragment extends AbsHandlerFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Every suggestion request carries this tag so cancelAll can drop them all in one call.
     */
    private static final String VOLLEY_TAG = "volley_SearchHotKeyAndHistoryFragment";
    private static final String TAG = "SearchFragment";

    /**
     * Message codes from SearchRecordTask: one carries the loaded keywords, the other tells the UI
     * to empty history.
     */
    private static final int MSG_GET_SEARCH_RECORD = 258;
    private static final int MSG_CLEAR_SEARCH_RECORD = 259;

    private View mGroup;
    private TextView clearHistoryTx;
    private SearchKeyAdapter adapter;
    private SearchKeywordCallback mSearchHotKeyAndHistoryCallback;
    private SimpleListView listView;
    /**
     * Up to five newest history keywords, filled in place by dealWithSearchRecordData. The adapter
     * is given this list in history mode, and delete callbacks index into it.
     */
    private List<String> historyList;

    public void setSearchHotKeyAndHistoryCallback(SearchKeywordCallback mSearchHotKeyAndHistoryCallback) {
        this.mSearchHotKeyAndHistoryCallback = mSearchHotKeyAndHistoryCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once and then reused. History is loaded once, here.
        if (null == mGroup) {
            mGroup = inflater.inflate(R.layout.ui_search_key_history, container, false);
            listView = (SimpleListView) mGroup.findViewById(R.id.search_key_history_list_view);
            clearHistoryTx = (TextView) mGroup.findViewById(R.id.search_clear_tx);//清空历史

            listView.setOnItemClickListener(this);
            clearHistoryTx.setOnClickListener(this);

            historyList = new ArrayList<String>();
            if (adapter == null) {
                adapter = new SearchKeyAdapter(getContext());
            }

            adapter.setDeleteCallback(new SearchKeyAdapter.DeleteCallback() {
                @Override
                public void onDelete(int groupId, int deletedChildId) {
                    // An index outside historyList is ignored, so only an existing history keyword
                    // gets deleted.
                    if (deletedChildId >= 0 && deletedChildId < historyList.size()) {
                        deleteSearchRecord(historyList.get(deletedChildId));
                    }
                }
            });

            listView.setAdapter(adapter);
            requestSearchRecord();
        }

        return mGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance().getRequestQueue().cancelAll(VOLLEY_TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Object obj = parent.getAdapter().getItem(position);
        // Only String items start a search.
        if (obj instanceof String) {
            goToSearch((String) obj);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clear_tx) {
            cleanSearchRecord();
        }
    }

    // 请求关键字
    public void requestSuggestKey(String key) {
        // An empty key shows history, with the clear button only when history has entries.
        // Otherwise any pending suggestion request is cancelled, so only the reply for the latest
        // text arrives.
        if(TextUtils.isEmpty(key)){
            adapter.setData(historyList, true);
            adapter.notifyDataSetChanged();
            if (historyList.isEmpty()) {
                toggleShowClearHistoryTx(false);
            } else {
                toggleShowClearHistoryTx(true);
            }
        }
        else{
            RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
            requestQueue.cancelAll(VOLLEY_TAG);

            Map<String, String> params = new HashMap<>();
            params.put("keyword", key);
            HotKeyResponseListener listener = new HotKeyResponseListener(this);
            ParamsStringRequest request = new ParamsStringRequest(ApiUrls.SEARCH_HOT_KEY_URL, params, listener, listener);
            request.setTag(VOLLEY_TAG);
            requestQueue.add(request);
        }
    }

    /**
     * Static and weakly referenced so a pending request does not hold the fragment. Replies are
     * dropped once the fragment is gone or no longer added. Errors are only logged.
     */
    private static class HotKeyResponseListener implements Response.ErrorListener, Response.Listener<String> {
        private WeakReference<SearchHotKeyAndHistoryFragment> fragmentRef;

        public HotKeyResponseListener(SearchHotKeyAndHistoryFragment f) {
            fragmentRef = new WeakReference<SearchHotKeyAndHistoryFragment>(f);
        }
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            SearchHotKeyAndHistoryFragment f = fragmentRef.get();
            if (null != f && f.isAdded()) {
                if(Logger2.isEnabled()){
                    Logger2.info(TAG, "onErrorResponse, " + volleyError.getMessage());
                }
            }
        }

        @Override
        public void onResponse(String s) {
            SearchHotKeyAndHistoryFragment f = fragmentRef.get();
            if (null != f && f.isAdded()) {
                if(Logger2.isEnabled()){
                    Logger2.info(TAG, "onResponse, result = " + s);
                }
                f.dealWithHotKeyData(s);
            }
        }
    }

    // 请求搜索记录
    private void requestSearchRecord(){
        ThreadManager.getInstance().execute(new SearchRecordTask(true));
    }

    private void dealWithSearchRecordData(List<String> record){
        // A null record changes nothing. Otherwise historyList, the list the adapter holds, is
        // refilled in place and the clear button shown.
        if(null != record){
            historyList.clear();
            historyList.addAll(record);
            adapter.setData(historyList, true);
            adapter.notifyDataSetChanged();
            toggleShowClearHistoryTx(true);
        }
    }

    // 清空搜索记录
    private void cleanSearchRecord(){
        ThreadManager.getInstance().execute(new SearchRecordTask(false));
    }

    // 添加搜索记录
    public void addSearchRecord(String key){
        ThreadManager.getInstance().execute(new SearchRecordTask(key, 2));
    }

    // 删除某个记录
    private void deleteSearchRecord(String key){
        ThreadManager.getInstance().execute(new SearchRecordTask(key, 3));
    }

    // 处理热点关键字
    private void dealWithHotKeyData(String result){
        final List<String> keys = new ArrayList<String>();

        try {
            JSONObject  jsonObject = (JSONObject) new JSONTokener(result).nextValue();
            JSONObject resObj = jsonObject.optJSONObject("data");
            JSONArray itemArr = resObj.optJSONArray("keywords");
            for (int i = 0, len = itemArr.length(); i < len; i++) {
                keys.add(itemArr.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        toggleShowClearHistoryTx(false);
        adapter.setData(keys, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Add and delete re-run the read afterwards, so the list reflects the change.
     */
    private class SearchRecordTask implements Runnable {
        String key;
        int action;

        //action 0:request 1:clean 2:add 3:delete
        SearchRecordTask(String key, int action){
            this.key = key;
            this.action = action;
        }

        SearchRecordTask(boolean request){
            action = request ? 0 : 1;
        }

        @Override
        public void run() {
            if(action == 0){
                // Reads the five rows with the highest id: with ids 1 to 7, the keywords of 7, 6,
                // 5, 4 and 3 come back in that order.
                List<SearchModel> list =  SQLite.select(new IProperty[0])
                        .from(SearchModel.class)
                        .orderBy(SearchModelProperties.idColumn, false)
                        .limit(5)
                        .queryList();

                if(null != list && !list.isEmpty()){
                    List<String> record = new ArrayList<>();
                    SearchModel resutModel;
                    for(int idx = 0, n = list.size(); idx < n; ++idx){
                        resutModel = list.get(idx);
                        record.add(resutModel.getKeyWord());
                    }

                    if (mWorkerHandler != null) {
                        Message msg = mWorkerHandler.obtainMessage();
                        msg.what = MSG_GET_SEARCH_RECORD;
                        msg.obj = record;
                        msg.sendToTarget();
                    }
                }
                else if (mWorkerHandler != null) {
                    mWorkerHandler.sendEmptyMessage(MSG_CLEAR_SEARCH_RECORD);
                }
            }
            else if(action == 1){
                // Removes every row, then has the UI empty its list.
                Delete.table(SearchModel.class, new SQLCondition[0]);
                mWorkerHandler.sendEmptyMessage(MSG_CLEAR_SEARCH_RECORD);
            }
            else if(action == 2){
                SearchModel model = new SearchModel();
                // Stores the keyword as a SearchModel through save, then re-reads history.
                model.setKeyWord(key);
                model.save();
                requestSearchRecord();
            }
            else if(action == 3){
                // Deletes every row whose keyword equals key, then re-reads history.
                SQLite.delete().from(SearchModel.class).where(new SQLCondition[]{
                        SearchModelProperties.keyWordColumn.is(key)
                }).f();
                requestSearchRecord();
            }
        }
    }

    @Override
    protected void handleMessageImpl(Message msg) {

        if(msg.what == MSG_GET_SEARCH_RECORD){
            @SuppressWarnings("unchecked")
            List<String> record = (List<String>)msg.obj;
            dealWithSearchRecordData(record);
        }
        else if(msg.what == MSG_CLEAR_SEARCH_RECORD){
            // Empties the list, then redraws through showHistoryData, which also hides the clear
            // button.
            historyList.clear();
            showHistoryData();
        }

    }

    // show/hide 清空历史按钮
    private void toggleShowClearHistoryTx(boolean show){
        clearHistoryTx.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void goToSearch(String keyword){
        if (mSearchHotKeyAndHistoryCallback != null) {
            mSearchHotKeyAndHistoryCallback.onKeywordSelected(keyword);
        }
    }

    public void showHistoryData(){
        // A suggestion reply still pending would replace the history shown here.
        RequestManager.getInstance().getRequestQueue().cancelAll(VOLLEY_TAG);
        // May be called before onCreateView, as when showHotKeyFragment creates the fragment, when
        // the adapter and button do not exist yet.
        if(null != adapter && null != clearHistoryTx){
            adapter.setData(historyList, true);
            adapter.notifyDataSetChanged();
            if (historyList.isEmpty()) {
                toggleShowClearHistoryTx(false);
            } else {
                toggleShowClearHistoryTx(true);
            }
        }
    }

    /**
     * Implemented by SearchActivity to run a search for a keyword tapped in the list.
     */
    public  interface SearchKeywordCallback {
        public void onKeywordSelected(String keyword);
    }
}
