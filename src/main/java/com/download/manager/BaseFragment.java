/*
 * Base screen for a download list: it sets up the shared title bar, list, storage bar and bottom
 * editor strip, and leaves deletion, selection, title and message handling to subclasses. Edit
 * mode is not a flag but the editor strip's current layout height, so every open or closed check
 * reads getEditorHeight. Every switch goes through setEditMode, which updates the subclass
 * selection first and then animates the strip. Between onResume and onStop the fragment's
 * main-thread handler is installed as the download queue's UI handler, and queue messages reach
 * handleMessage2 only while the fragment is attached.
 */
package com.download.manager;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.v1.DownloadManager;
import com.download.v1.bean.DownloadObject;
import com.download.v1.utils.CommonUtils;
import com.download.v1.utils.ProgressUtils;
import com.example.kgdownload.R;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.DensityUtils;
import com.briledex.v1.view.AbsClickListener;

import java.util.List;

public abstract class BaseFragment
		extends Fragment
		implements CommandListener
{
	protected View rootView;
	
	/**
	 * Tracks the choose-all toggle; the subclass adapter also rewrites it when single taps make
	 * the selection full or partial.
	 */
	protected boolean allSelected = false;
	
	protected TextView deleteText;
	
	protected ListView listView;
	
	private ImageView moreImage;
	
	protected TextView storageText;
	
	private ProgressBar progressBar;
	
	protected View editorArea;

	/**
	 * Natural height of the editor strip, captured once after the first layout; setEditMode opens
	 * the strip to this value, while getEditorHeight reports the current, possibly collapsed,
	 * height.
	 */
	private int editorHeight;

	protected View emptyView;
	protected View totalView;

	protected TextView chooseAllText;

	protected abstract boolean deleteSelected();

	protected abstract void onSubscribeClick();
	
	protected abstract int getTitleResId();
	
	protected abstract void handleMessage2(Message msg);
	
	protected abstract void updateSelection(boolean jis, boolean isAll);
	
	/**
	 * Sums finished file sizes, counting negative sizes as 0 (sizes 100, -1 and 50 give 150), and
	 * shows that sum next to free device space; the bar shows used space over total space.
	 */
	public void updateStorage(List<DownloadObject> completedObjs) {
		long completedSize = 0;
		for (DownloadObject completedObj : completedObjs) {
			completedSize += Math.max(0, completedObj.fileSize);
		}
		
		// 获取手机储存空间 byte
		long free = ProgressUtils.getAvailableSize();
		long total = ProgressUtils.getTotalSize();
		long used = total - free;
		
		String completedStr = CommonUtils.formatSize(completedSize);
		String freeStr = CommonUtils.formatSize(free);
		// getString needs an attached fragment, so the text and the bar are only set while it is
		// added.
		if (isAdded()) {
			storageText.setText(getString(R.string.kg_down_cache_size, CommonUtils.toDisplayText(completedStr), CommonUtils.toDisplayText(freeStr)));
			
			// 设置进度
			progressBar.setProgress(ProgressUtils.getPercent(used, total));
		}
	}
	
	/**
	 * Negative heights are clamped to 0, the collapsed non-editing state; editorArea must already
	 * have been found in onViewCreated.
	 */
	public void setEditorHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		
		ViewGroup.LayoutParams pm = editorArea.getLayoutParams();
		pm.height = height;
		editorArea.setLayoutParams(pm);
	}
	
	public int getEditorHeight() {
		int editorHeight = 0;
		if (editorArea != null) {
			ViewGroup.LayoutParams lp = editorArea.getLayoutParams();
			// A negative layout height such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) counts as 0,
			// so the screen reads as not editing.
			editorHeight = lp.height >= 0 ? lp.height : 0;
		}
		return editorHeight;
	}

	/**
	 * 设置编辑状态,高度变化
	 */
	public void setEditMode(boolean isEditMode, boolean isAll) {
		// Selection changes first so the adapter redraws its checkboxes while the strip animates
		// toward editorHeight or 0.
		updateSelection(isEditMode, isAll);
		
		int toHeight = isEditMode ? editorHeight : 0;
		animateHeight(toHeight);
	}

	public void setTotalVisibility(int visibility) {
		totalView.setVisibility(visibility);
	}

	@Override
	public boolean onBackPressed() {
		int editorHeight = getEditorHeight();
		// A nonzero strip height means edit mode; leaving it consumes the back press by returning
		// true.
		if (editorHeight != 0) {
			// 如果处于编辑模式
			setEditMode(false, false);
            return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the view is recreated, which is why
		// onViewCreated only adds the spacer header when the list has none.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.kg_down_fragment, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger2.d("BaseFragment", " onResume : ");
		DownloadManager.sDebug = true;
		registerHandler();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger2.d("BaseFragment", " onStop : ");
		DownloadManager.sDebug = false;
		unregisterHandler();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) rootView.findViewById(R.id.kg_down_list_view);

		// 添加简单的headerView
		View headerView = new View(getContext());
		AbsListView.LayoutParams pram = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 10));
		headerView.setLayoutParams(pram);
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(headerView, null, true);
		}

		((TextView) rootView.findViewById(R.id.title)).setText(getTitleResId());
		
		rootView.findViewById(R.id.title_back_img).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.title_back_img).setOnClickListener(clickListener);

		// 编辑按钮
		moreImage = (ImageView) rootView.findViewById(R.id.title_more_tx);
		moreImage.setImageResource(R.drawable.c_mine_del_selector);
		moreImage.setOnClickListener(clickListener);
		
		editorArea = rootView.findViewById(R.id.editor_execute_area);
		// Runs once after the first layout: it records the strip's measured height as the open
		// height, removes itself so later layouts cannot overwrite it, then collapses the strip to
		// 0.
		editorArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				editorHeight = editorArea.getMeasuredHeight();
				editorArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// 默认不显示
				setEditorHeight(0);
			}
		});

		chooseAllText = (TextView) rootView.findViewById(R.id.choice_all_tx);  // 选择所有
		chooseAllText.setOnClickListener(clickListener);
		deleteText = (TextView) rootView.findViewById(R.id.delete_tx);
		deleteText.setOnClickListener(clickListener);
		storageText = (TextView) rootView.findViewById(R.id.storage_tx);
		progressBar = (ProgressBar) rootView.findViewById(R.id.download_progress_bar);
		
		emptyView = rootView.findViewById(R.id.download_empty_view);
		totalView = rootView.findViewById(R.id.main_download_total);
		((TextView) rootView.findViewById(R.id.download_subscribe_more)).setOnClickListener(clickListener);
		totalView.setOnClickListener(clickListener);
	}

	/**
	 * Animates the strip for 100 ms from its current height to toHeight, for example 0 to 120 px
	 * when opening; below the version check it jumps straight there.
	 */
	private void animateHeight(int toHeight) {
		int fromHeight = getEditorHeight();
		if (Build.VERSION.SDK_INT > 11) {
			final ValueAnimator va = ValueAnimator.ofInt(fromHeight, toHeight);
			va.setDuration(100);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Frames that arrive after the fragment is detached are skipped, so the
					// animation does not touch a removed fragment's views.
					if (isAdded() && Build.VERSION.SDK_INT >= 11) {
						int h = (Integer) animation.getAnimatedValue();
						setEditorHeight(h);
					}
				}
			});
			va.start();
		} else {
			setEditorHeight(toHeight);
		}
	}

	/**
	 * Bound to the main looper so queue messages update views on the UI thread; messages arriving
	 * while detached are dropped.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (isAdded()) {
				handleMessage2(msg);
			}
		}
	};

	AbsClickListener clickListener = new AbsClickListener() {
		@Override
		public void onViewClick(View v) {
			if (v.getId() == R.id.title_back_img) {
				if (getEditorHeight() != 0) {
					// 如果处于编辑模式 cancel
					allSelected = false;
					setEditMode(false, false);
					chooseAllText.setText(R.string.kg_down_choice_all);
				} else {
					getActivity().onBackPressed();
				}
			} else if (v.getId() == R.id.title_more_tx) {
				// Once a header view is added the list's adapter count includes the header, so a
				// count of 1 or less means there are no rows to edit.
				if (listView.getAdapter() == null || listView.getAdapter().getCount() <= 1) {
					return;
				}
				
				if (getEditorHeight() == 0) {
					allSelected = false;
					setEditMode(true, false);
					chooseAllText.setText(R.string.kg_down_choice_all);
				} else {
					setEditMode(false, false);
				}
			} else if (v.getId() == R.id.choice_all_tx) {
				// Each tap flips between select-all and select-none, the label showing the
				// opposite action, and edit mode stays on.
				allSelected = !allSelected;
				chooseAllText.setText(allSelected ? R.string.kg_down_choice_none : R.string.kg_down_choice_all);
				setEditMode(true, allSelected);
			} else if (v.getId() == R.id.delete_tx) {
				// Only a delete that had something selected leaves edit mode; with nothing
				// selected the strip stays open.
				if (deleteSelected()) {
					allSelected = true;
					chooseAllText.setText(R.string.kg_down_choice_all);
					setEditMode(false, false);
				}
			} else if (v.getId() == R.id.download_subscribe_more ||
					v.getId() == R.id.main_download_total) {
				onSubscribeClick();
			}
		}
	};
	
	private void registerHandler() {
		// The handler is installed only if the queue doesn't already hold it, and message 6 is
		// then sent to itself so the subclass loads its list at once.
		if (!messageHandler.equals(DownloadManager.getInstance().getTaskQueue().getUiHandler())) {
			DownloadManager.getInstance().getTaskQueue().setUiHandler(messageHandler);
			messageHandler.sendEmptyMessage(6);
		}
	}
	
	private void unregisterHandler() {
		// Clears the queue's handler only when it is this fragment's, so a handler another screen
		// installed is left in place.
		if (messageHandler.equals(DownloadManager.getInstance().getTaskQueue().getUiHandler())) {
			DownloadManager.getInstance().getTaskQueue().setUiHandler(null);
		}
	}
}
