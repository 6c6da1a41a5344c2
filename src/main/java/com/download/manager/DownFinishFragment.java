/*
 * Shows finished downloads in the shared base screen and supports multi-select deletion.
 * refreshData reloads the finished list from the download queue into FinishAdapter, which sorts it
 * by the saved sort setting, and then updates the empty view, the storage bar and the
 * unfinished-download count. The adapter owns the item and selection lists and reports selection
 * changes back through the fragment's choose-all label and delete text. In normal mode a tap sends
 * the whole list, rotated to start at the tapped item, to resultHandler.
 */
package com.download.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.download.v1.DownloadManager;
import com.download.v1.bean.DownloadObject;
import com.download.v1.controller.VideoDownloadController;
import com.download.v1.utils.CommonUtils;
import com.example.kgdownload.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.data.history.DownloadHistory;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownFinishFragment
		extends BaseFragment
{
	private FinishAdapter adapter;
	/**
	 * Receives message 0 when the subscribe area or total view is tapped and message 1 with the
	 * reordered item map; while null nothing is sent.
	 */
	private Handler resultHandler;
	private TextView totalText;

	public void setHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	protected void handleMessage2(Message msg) {
		Logger2.d("DownFinishFragment", " handleMessage : " + msg.what);
		switch (msg.what) {
			case 5:
			case 6:
				refreshData();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected boolean deleteSelected() {
		boolean hasSelected = false;
		
		if (adapter != null && adapter.getSelectedItems().size() > 0) {
			hasSelected = true;
			
			// The selection is copied because after a true return setEditMode(false, false) clears
			// the adapter's selected list, while the async removal still needs these items.
			List<DownloadObject> deletedList = new ArrayList<>(adapter.getSelectedItems());
			final List<String> deletedVids = new ArrayList<>(deletedList.size());
			for (DownloadObject task : deletedList) {
				deletedVids.add(task.getAlbumId());
			}
			
			// History entries are removed by album id only after the queue reports the removal
			// finished; the method returns true as soon as the request is made.
			DownloadManager.getInstance().getTaskQueue().removeDownloadTasksAsync(deletedList, new VideoDownloadController.RemoveCallback() {
				@Override
				public void onFinished() {
					DownloadHistory.getInstance().remove(deletedVids);
				}
			}, true);
		}
		
		return hasSelected;
	}
	
	@Override
	protected void onSubscribeClick() {
		setEditMode(false, false);
		if (resultHandler != null) {
			resultHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.kg_down_downfinish;
	}
	
	private void refreshData() {
		if (isAdded()) {
			List<DownloadObject> completedObjs = DownloadManager.getInstance().getTaskQueue().getFinishedDownloads();
			adapter.setItems(completedObjs);
			// isEmpty follows getCount, so the empty view shows whenever the queue has no finished
			// items.
			emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			updateStorage(completedObjs);
			
			List<DownloadObject> unfinishedObjs = DownloadManager.getInstance().getTaskQueue().getUnfinishedDownloads();
			
			// The count text and the base class total view both hide when no download is
			// unfinished.
			totalText.setText(String.valueOf(unfinishedObjs.size()));
			totalText.setVisibility(unfinishedObjs.size() > 0 ? View.VISIBLE : View.GONE);
			if (isAdded()) {
				setTotalVisibility(unfinishedObjs.size() > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	private void updateDeleteText() {
		// Sums selected sizes, counting negatives as 0: sizes 300 and -1 give 300, shown in
		// brackets, while an empty or zero-size selection fills that slot with an empty string.
		long selectedSize = 0;
		for (DownloadObject selectedObj : adapter.getSelectedItems()) {
			selectedSize += Math.max(0, selectedObj.fileSize);
		}
		String selectedSizeStr = CommonUtils.formatSize(selectedSize);
		deleteText.setText(getResources().getString(R.string.kg_down_delete_count, selectedSize == 0 ? "" : "(" + CommonUtils.toDisplayText(selectedSizeStr) + ")"));
	}

	@Override
	protected void updateSelection(boolean jis, boolean isAll) {
		// Choice mode decides whether checkboxes show; isAll either fills the selection with every
		// item or empties it, and both paths refresh the delete text before the list redraws.
		if (jis) {
			adapter.setChoiceMode(true);
		} else {
			adapter.setChoiceMode(false);
		}
		
		if (isAll) {
			adapter.selectAll();
		} else {
			adapter.clearSelection();
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		totalText = (TextView) view.findViewById(R.id.download_total_txt);
		
		adapter = new FinishAdapter(getActivity(), this);
		listView.setAdapter(adapter);
	}
	
	private ArrayList<String> collectTexts(DownloadObject it) {
		// Six strings in fixed order: title, file path, oriRecType, recType, imgUrl and ytVid.
		ArrayList<String> texts = new ArrayList<>();
		texts.add(it.getFileTitle());   // 短视频名
		texts.add(it.getFilePath());   // 视频地址
		texts.add(it.oriRecType);    // 原列表的recType
		texts.add(it.recType);
		texts.add(it.imgUrl);
		texts.add(it.ytVid);
		return texts;
	}

	/**
	 * 重新排序
	 */
	private void sendOrdered(List<DownloadObject> items, DownloadObject selectedObj) {
		List<DownloadObject> newList = new ArrayList<>();
		newList.addAll(items);
		Map<String, ArrayList<String>> ss = new LinkedHashMap<>();
		int index = Math.max(0, newList.indexOf(selectedObj));
		for (int i = index; i < newList.size(); i++) {
			DownloadObject v = newList.get(i);
			ss.put(v.getAlbumId(), collectTexts(v));
		}
		for (int i = 0; i < index; i++) {
			DownloadObject v = newList.get(i);
			ss.put(v.getAlbumId(), collectTexts(v));
		}
		if (resultHandler != null) {
			// Sent as what 1 with arg1 0 and the ordered map as obj.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = ss;
			msg.arg1 = 0;
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Static, so it reaches the fragment only through its own field, which it uses to update
	 * allSelected, the choose-all label and the delete text.
	 */
	private static class FinishAdapter
			extends BaseAdapter
	{
		private DownFinishFragment fragment;
		
		private boolean choiceMode = false;
		
		private List<DownloadObject> allItems;

		private List<DownloadObject> selectedItems;

		private Activity activity;
		
		public FinishAdapter(Activity act, DownFinishFragment f) {
			activity = act;
			fragment = f;
			
			allItems = new ArrayList<>();
			selectedItems = new ArrayList<>();
		}

		public List<DownloadObject> getSelectedItems() {
			return selectedItems;
		}
		
		public void sortItems(int sortMode) {
			// 0 sorts with AddTimeDescComparator, 1 by name, 2 by size; any other value keeps the
			// current order but still redraws.
			if (sortMode == 0) {
				Collections.sort(allItems, new DownloadObject.AddTimeDescComparator());
			} else if (sortMode == 1) {
				// 按名字排序
				Collections.sort(allItems, new DownloadObject.NameComparator());
			} else if (sortMode == 2) {
				// 按大小排序
				Collections.sort(allItems, new DownloadObject.FileSizeComparator());
			}
			notifyDataSetChanged();
		}
		
		public void toggleSelect(DownloadObject obj) {
			if (obj != null) {
				if (selectedItems.contains(obj)) {
					selectedItems.remove(obj);
				} else {
					selectedItems.add(obj);
				}
				// After each toggle the label offers select-none only when every item is selected,
				// for example 3 of 3, and select-all otherwise.
				if (selectedItems.size() != allItems.size()) {
					fragment.allSelected = false;
					fragment.chooseAllText.setText(fragment.allSelected ? R.string.kg_down_choice_none : R.string.kg_down_choice_all);
				} else if (selectedItems.size() == allItems.size()) {
					fragment.allSelected = true;
					fragment.chooseAllText.setText(fragment.allSelected ? R.string.kg_down_choice_none : R.string.kg_down_choice_all);
				}
				fragment.updateDeleteText();
			}
		}
		
		/**
		 * 设置新的数据
		 */
		public void setItems(List<DownloadObject> toAdds) {
			Logger2.d("DownFinishFragment", " setDatas : " + (toAdds == null ? "null" : toAdds.size()));
			if (toAdds == null) {
				allItems.clear();
				notifyDataSetChanged();
			} else {
				allItems.clear();
				allItems.addAll(toAdds);
				sortItems(SettingsManager.getInstance().getInt("download_sort_list", 0));
			}
		}
		
		public void setChoiceMode(boolean b) {
			choiceMode = b;
		}
		
		public void selectAll() {
			// Clears first so items that were already selected are not added twice.
			selectedItems.clear();
			selectedItems.addAll(allItems);
			fragment.updateDeleteText();
		}

		public void clearSelection() {
			selectedItems.clear();
			fragment.updateDeleteText();
		}

		@Override
		public int getCount() {
			return allItems == null ? 0 : allItems.size();
		}

		@Override
		public Object getItem(int position) {
			return allItems == null ? null : allItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views and holders are made only for new rows; recycled rows reuse their holder and
			// are rebound to the item at this position.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.kg_downfinish_item, null);
				ItemHolder holder = new ItemHolder();
				holder.initViews(position, convertView);
				convertView.setTag(holder);
			}
			
			ItemHolder holder = (ItemHolder) convertView.getTag();
			holder.bind(allItems.get(position), selectedItems, choiceMode);
			return convertView;
		}
		
		class ItemHolder
				implements View.OnClickListener
		{

			private ImageView coverImage;

			private TextView titleText;

			private TextView durationText;

			private TextView watchCountText;

			private TextView channelText;

			private CheckBox checkBox;

			private LinearLayout rootLayout;

			public DownloadObject item;
			
			public void initViews(int position, View convertView) {
				coverImage = (ImageView) convertView.findViewById(R.id.item_image);
				titleText = (TextView) convertView.findViewById(R.id.item_title);
				durationText = (TextView) convertView.findViewById(R.id.item_duration);
				watchCountText = (TextView) convertView.findViewById(R.id.item_watch_count);
				channelText = (TextView) convertView.findViewById(R.id.item_channel_title);
				checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
				rootLayout = (LinearLayout) convertView.findViewById(R.id.item_root);
				rootLayout.setOnClickListener(this);
			}
			
			public void bind(DownloadObject kanVideo, List<DownloadObject> selectedObjs, boolean jis) {
				this.item = kanVideo;
				checkBox.setVisibility(jis ? View.VISIBLE : View.GONE);
				// contains uses DownloadObject's equals, so a row shows as checked for any
				// selected object equal to its item.
				checkBox.setChecked(selectedObjs.contains(kanVideo));

				titleText.setText(CommonUtils.toDisplayText(kanVideo.getBaseName()));
				durationText.setText(CommonUtils.toDisplayText(kanVideo.duration));
				// -1 shows the watched-to-end text, a positive value shows the last watched time,
				// and 0 clears the text.
				if (kanVideo.playDuration == -1) {
					watchCountText.setText(activity.getString(R.string.kg_look_finish_video));
				} else if (kanVideo.playDuration > 0) {
					watchCountText.setText(activity.getString(R.string.kg_last_video, TimeUtils.formatDuration(kanVideo.playDuration)));
				} else {
					watchCountText.setText("");
				}
				if (!TextUtils.isEmpty(kanVideo.imgUrl)) {
					ImageLoader.getInstance().displayImage(kanVideo.imgUrl, coverImage);
				} else {
					// Without an image URL any pending load for this recycled view is cancelled
					// and the cover cleared, so an earlier row's picture cannot appear.
					ImageLoader.getInstance().cancelDisplayTask(coverImage);
					coverImage.setImageDrawable(null);
				}

				// 获取视频大小
				String channelStr = CommonUtils.formatSize(Math.max(0, kanVideo.fileSize));
				channelText.setText(CommonUtils.toDisplayText(channelStr));
			}
			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.item_root) {
					// In choice mode a tap toggles selection and redraws; otherwise the full list
					// and this item go to sendOrdered.
					if (choiceMode) {
						toggleSelect(item);
						notifyDataSetChanged();
					} else {
						fragment.sendOrdered(allItems, item);
					}
				}
			}
		}
	}
}
