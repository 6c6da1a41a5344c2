/*
 * Shows download tasks that have not finished in a list where each can be paused, resumed,
 * selected and deleted, and keeps the rows in step with messages from the download engine.
 * handleMessage2 sends each message to one of three paths: a full reload from the task queue, a
 * redraw of one visible row, or a plain redraw. DownloadListAdapter owns both the item list and
 * the selection list; the fragment's delete, select-all and edit-mode actions work on those lists.
 * Each change to the selection calls back into the fragment to update the delete label and the
 * choose-all state.
 */
package com.download.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.download.v1.DownloadManager;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.controller.VideoDownloadController;
import com.download.v1.engine.DownloadStatus;
import com.download.v1.utils.CommonUtils;
import com.example.kgdownload.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.data.history.DownloadHistory;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.NetWorkTypeUtils.NetworkStatus;
import com.kg.v1.ui.DialogHelper;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadManagerFragment extends BaseFragment {
    private DownloadListAdapter adapter;

    /**
     * A finished task leaves the unfinished list, so that case reloads both lists from the task
     * queue and refreshes the empty view and storage display. Any other event redraws only the
     * matching visible row, and only when arg1 is 0, so the whole list is not rebuilt on each
     * progress tick.
     */
    private void handleDownloadEvent(Message message) {
        DownloadObject item = (DownloadObject) message.obj;
        if (item.status == DownloadStatus.FINISHED) {
            List<DownloadObject> unfinished = DownloadManager.getInstance().getTaskQueue().getUnfinishedDownloads();
            List<DownloadObject> finished = DownloadManager.getInstance().getTaskQueue().getFinishedDownloads();
            adapter.setItems(unfinished);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            updateStorage(finished);
        } else {
            int state = message.arg1;
            View v = findItemView(item.key);
            if (v != null && state == 0) {
                // The tag is the ItemHolder set in getView, so binding it again updates this row
                // in place.
                DownloadListAdapter.ItemHolder holder = (DownloadListAdapter.ItemHolder) v.getTag();
                holder.bind(item, adapter.getSelectedItems(), adapter.isEditMode());
            }
        }
    }

    /**
     * Child indexes are relative to the first visible row, so the loop covers 0 through last minus
     * first inclusive. For example, first 3 and last 7 give pos 4, and children 0 to 4 are
     * checked, which is five views. It returns null if the task's row is scrolled out of view or
     * listView is not yet set.
     */
    private View findItemView(String key) {
        if (listView != null) {
            int pos = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
            for (int i = 0; i <= pos; i++) {
                View v = listView.getChildAt(i);
                if (v != null && v.getTag() != null &&
                    TextUtils.equals(key, ((DownloadListAdapter.ItemHolder) v.getTag()).item.getKey())) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Reloads the adapter from the task queue's unfinished list and passes the finished list to
     * updateStorage. It does nothing until onViewCreated has built the adapter.
     */
    private void registerHandler() {
        if (adapter != null) {
            List<DownloadObject> unfinished = DownloadManager.getInstance().getTaskQueue().getUnfinishedDownloads();
            List<DownloadObject> finished = DownloadManager.getInstance().getTaskQueue().getFinishedDownloads();
            adapter.setItems(unfinished);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            updateStorage(finished);
        }
    }

    /**
     * Sums the file sizes of the selected items and writes the total into the delete button label.
     * Negative sizes count as 0. When the total is 0, the label gets an empty suffix instead of a
     * size in parentheses.
     */
    private void unregisterHandler() {
        long total = 0;
        for (DownloadObject item : adapter.getSelectedItems()) {
            total += Math.max(0, item.fileSize);
        }
        String selectedCacheSize = CommonUtils.formatSize(total);
        deleteText.setText(getResources().getString(R.string.kg_down_delete_count, total == 0 ? "" : ("(" + CommonUtils.toDisplayText(selectedCacheSize) + ")")));
    }

    @Override
    protected int getTitleResId() {
        return R.string.kg_down_download;
    }

    @Override
    protected void handleMessage2(Message msg) {
        Logger2.debug("DownLoadMgrFragment", " handleMessage : " + msg.what);
        switch (msg.what) {
			case 5:
				handleDownloadEvent(msg);
				break;
            case 6:
                registerHandler();
                break;
			case 9:
			case 10:
			case 12:
				Logger2.info("DownLoadMgrFragment", "handler  net" + msg.what);
				adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, so handlers that touch adapter need this to have run first.
        adapter = new DownloadListAdapter(getContext(), this);
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean deleteSelected() {
        // The selection is copied because the adapter's selected list can change before the
        // asynchronous removal completes. The album ids are collected up front so the callback can
        // drop the same entries from DownloadHistory once removal finishes. It returns false when
        // nothing is selected.
        if (adapter != null && adapter.getSelectedItems().size() > 0) {
            final List<DownloadObject> items = new ArrayList<DownloadObject>(adapter.getSelectedItems());
            final List<String> albumIds = new ArrayList<String>(items.size());
            for(DownloadObject item: items) {
                albumIds.add(item.getAlbumId());
            }
            DownloadManager.getInstance().getTaskQueue().removeDownloadTasksAsync(items, new VideoDownloadController.RemoveCallback() {
                @Override
                public void onFinished() {
                    DownloadHistory.getInstance().remove(albumIds);
                }
            }, true);
            return true;
        }
        return false;
    }

    @Override
    public void updateSelection(boolean isEditMode, boolean isSelectAll) {
        if (isEditMode) {
            adapter.setEditMode(true);
        } else {
            adapter.setEditMode(false);
        }
        if (isSelectAll) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSubscribeClick() {

    }

    /**
     * Backs the list with a private copy of the task list plus a separate list of selected
     * objects. Selection checks use List.contains, so they rely on DownloadObject equality.
     */
    private static class DownloadListAdapter extends BaseAdapter {
        private Context context;
        private DownloadManagerFragment fragment;
        private List<DownloadObject> items;
        private List<DownloadObject> selected;
        private boolean editMode = false;

        public DownloadListAdapter(Context context, DownloadManagerFragment fragment) {
            this.context = context;
            this.fragment = fragment;
            items = new ArrayList<DownloadObject>();
            selected = new ArrayList<DownloadObject>();
        }

        public List<DownloadObject> getSelectedItems() {
            return selected;
        }

        /**
         * A null argument empties the list. Otherwise the list is replaced and re-sorted using the
         * stored "download_sort_list" setting, which defaults to 0. Both paths end in
         * notifyDataSetChanged.
         */
        public void setItems(List<DownloadObject> data) {
            Logger2.debug("DownLoadMgrFragment", " setDatas : " + (data == null ? "null" : data.size()));
            if (data == null) {
                items.clear();
                notifyDataSetChanged();
            } else {
                items.clear();
                items.addAll(data);
                sortItems(SettingsManager.getInstance().getInt("download_sort_list", 0));
            }
        }

        public void setEditMode(boolean val) {
            editMode = val;
        }

        /**
         * Both this and clearSelection call the fragment so the delete label's size total is
         * recomputed.
         */
        public void selectAll() {
            selected.clear();
            selected.addAll(items);
            fragment.unregisterHandler();
        }

        public void clearSelection() {
            selected.clear();
            fragment.unregisterHandler();
        }
        
        public boolean isEditMode() {
            return editMode;
        }

        /**
         * After adding or removing the item, the select-all flag is true only when the selection
         * has as many entries as the list. For example, with 3 items and 2 selected, selecting the
         * third makes the counts 3 and 3, so allSelected becomes true and the toggle text switches
         * to the "choose none" string. A null item changes nothing.
         */
        public void toggleSelection(DownloadObject item) {
            if(item != null) {
                if (selected.contains(item)) {
                    selected.remove(item);
                } else {
                    selected.add(item);
                }
                if (selected.size() != items.size()) {
                    fragment.allSelected = false;
                    fragment.chooseAllText.setText(fragment.allSelected ? R.string.kg_down_choice_none : R.string.kg_down_choice_all);
                } else if (selected.size() == items.size()) {
                    fragment.allSelected = true;
                    fragment.chooseAllText.setText(fragment.allSelected ? R.string.kg_down_choice_none : R.string.kg_down_choice_all);
                }
                fragment.unregisterHandler();
            }
        }

        /**
         * 0 sorts by add time ascending, 1 by name and 2 by file size. Any other value keeps the
         * current order but still redraws.
         */
        public void sortItems(int type) {
            if (type == 0) {
                Collections.sort(items, new DownloadObject.AddTimeAscComparator());
            } else if (type == 1) {
                Collections.sort(items, new DownloadObject.NameComparator());
            } else if (type == 2) {
                Collections.sort(items, new DownloadObject.FileSizeComparator());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(context, R.layout.kg_download_item, null);
                ItemHolder holder = new ItemHolder();
                holder.initViews(position, view);
                view.setTag(holder);
            }

            ItemHolder holder = (ItemHolder) view.getTag();
            DownloadObject item = items.get(position);
            holder.bind(item, getSelectedItems(), isEditMode());
            return view;
        }

        /**
         * This is an inner class so that clicks can read the adapter's editMode and context and
         * call toggleSelection on that adapter.
         */
        class ItemHolder implements View.OnClickListener {
            public DownloadObject item;
            private CheckBox checkBox;
            private TextView titleView;
            private TextView channelView;
            private TextView durationView;
            private TextView watchCountView;
            private ProgressBar progressBar;
            private ImageView thumbnail;
            private LinearLayout rootView;

            public void initViews(int index, View view) {
                thumbnail = (ImageView) view.findViewById(R.id.item_image);
                titleView = (TextView) view.findViewById(R.id.item_title);
                durationView = (TextView) view.findViewById(R.id.item_duration);
                watchCountView = (TextView) view.findViewById(R.id.item_watch_count);
                channelView = (TextView) view.findViewById(R.id.item_channel_title);
                progressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
                checkBox = (CheckBox) view.findViewById(R.id.item_check);
                rootView = (LinearLayout) view.findViewById(R.id.item_root);
                rootView.setOnClickListener(this);
            }

            /**
             * Records the bound item so clicks and findItemView act on the current row's task,
             * even when the view has been recycled.
             */
            public void bind(DownloadObject item, List<DownloadObject> selectedItems,
                boolean isEditMode) {
                this.item = item;
                checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
                checkBox.setChecked(selectedItems.contains(item));
                String title = item.getBaseName();
                titleView.setText(CommonUtils.toDisplayText(title));
                durationView.setText(CommonUtils.toDisplayText(item.duration));
                // With no image URL, any pending load for this recycled ImageView is cancelled and
                // the image is cleared, so an earlier row's thumbnail cannot appear here.
                if (!TextUtils.isEmpty(item.imgUrl)) {
                    ImageLoader.getInstance().displayImage(item.imgUrl, thumbnail);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(thumbnail);
                    thumbnail.setImageDrawable(null);
                }
                // The downloaded size is clamped to the range 0 to the total size. For example, a
                // fileSize of -1 with 500 bytes downloaded gives a total of 0 and a current size
                // of min(500, 0) = 0.
                long fileMaxSize = item.fileSize;
                fileMaxSize = Math.max(0, fileMaxSize);
                long fileCurrSize = Math.max(0, item.getDownloadedSize());
                fileCurrSize = Math.min(fileCurrSize, fileMaxSize);
                int progress = (int)item.progress;
                // The speed text is item.updateTime passed through formatSize with "/s" appended.
                // It is shown only while the status is DOWNLOADING.
                String netSpeed = CommonUtils.formatSize(item.updateTime) + "/s";
                String fileSize2 = CommonUtils.formatSize(fileCurrSize) + "/" + CommonUtils.formatSize(fileMaxSize);
                channelView.setText(CommonUtils.toDisplayText(fileSize2));
                progressBar.setProgress(progress);
                switch (this.item.status) {
                    case FINISHED:
                        watchCountView.setText(R.string.kg_down_state_complete);
                        break;
                    case DOWNLOADING:
                        watchCountView.setText(netSpeed);
                        break;
                    case FAILED:
                        watchCountView.setText(R.string.kg_down_state_failure);
                        break;
                    case DEFAULT:
                    case STARTING:
                        watchCountView.setText(R.string.kg_down_state_waiting);
                        break;
                    case WAITING:
                    case PAUSING:
                        watchCountView.setText(R.string.kg_down_state_stop);
                        break;
					// Unlike the other states, the four pausing-reason states use fixed literal
					// text rather than string resources.
					case PAUSING_NO_NETWORK:
						watchCountView.setText("无网络 暂停");
						break;
					case PAUSING_NO_WIFI:
						watchCountView.setText("运营商网络  暂停");
						break;
					case PAUSING_SDFULL:
						watchCountView.setText("SD卡已满 暂停");
						break;
					case PAUSING_SDREMOVE:
						watchCountView.setText("SD卡移除 暂停");
						break;
                }
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_root:
                        // In edit mode a tap toggles the checkbox selection and redraws. Otherwise
                        // it pauses or resumes the task.
                        if (editMode) {
                            DownloadListAdapter.this.toggleSelection(item);
                            DownloadListAdapter.this.notifyDataSetChanged();
                        } else {
                            handleStateClick(context, item);
                        }
                        break;
                }
            }

            private String handleStateClick(final Context context, final DownloadObject download) {
                if (download.status == null) {
                    Logger2.debug("DownLoadMgrFragment", " clickStateImg STATUS NULL ERROR");
                } else {
                    // Tasks in failed or paused states are resumed, and tasks that are
                    // downloading, starting or in default state are paused. Any other status, such
                    // as FINISHED, does nothing.
                    switch (download.status) {
                        case FAILED:
                        case WAITING:
                        case PAUSING:
						case PAUSING_NO_NETWORK:
						case PAUSING_NO_WIFI:
						case PAUSING_SDREMOVE:
						case PAUSING_SDFULL:
                            NetworkStatus state = NetWorkTypeUtils.getNetworkStatus(context);
                            boolean onlyWifiDownload = SettingsManager.getInstance().getBoolean("setting_only_download_in_wifi", false);
                            // With no network, the task is not resumed and only a tip is shown.
                            if (NetworkStatus.OFF == state) {
                                Toast.makeText(context, R.string.kg_down_net_error_tips, Toast.LENGTH_SHORT).show();
                                break;
                            }
							// When isValid() returns true, the storage-full tip is shown and the
							// task is not resumed.
							if (download.isValid()) {
								Toast.makeText(context, R.string.kg_down_sdcard_is_full_error_tips, Toast.LENGTH_SHORT).show();
								break;
							}
                            // Off wifi, the condition reduces to onlyWifiDownload or
                            // DownloadManager.isEnabled(). In that case the user must confirm
                            // before the task resumes, and setStrict(false) is called before the
                            // dialog opens. The cast to Activity requires this holder's context to
                            // be an Activity.
                            if (NetworkStatus.WIFI != state &&
                                (onlyWifiDownload || (!onlyWifiDownload && DownloadManager.isEnabled()))) {
								DownloadManager.setStrict(false);
                                DialogHelper.showDialog((Activity) context,
                                    context.getResources().getString(R.string.kg_down_mobile_net_download_tips),
                                    context.getResources().getString(R.string.kg_down_yes),
                                    context.getResources().getString(R.string.kg_down_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownloadManager.getInstance().getTaskQueue().resumeTask(
                                                (LongDownloadObject) download);
                                        }
                                    },
                                    null, null, null);
                            } else {
                                DownloadManager.getInstance().getTaskQueue().resumeTask(
                                    (LongDownloadObject) download);
                            }
                            break;
                        case DOWNLOADING:
                        case STARTING:
                        case DEFAULT:
                            // Pausing and resuming cast the task to LongDownloadObject, so every
                            // item in this list must be of that type.
                            DownloadManager.getInstance().getTaskQueue().pauseTask((LongDownloadObject) download);
                            break;
                    }
                }
                return "0 B/s";
            }
        }
    }
}
