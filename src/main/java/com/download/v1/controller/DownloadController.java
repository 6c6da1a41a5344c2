/*
 * Keeps a cached list of short-video download tasks in step with a DownloadQueue and relays its
 * events to a UI Handler and to dialogs. New downloads go through addTasksAsync, which runs
 * addTasksAndTrim off the main thread: createTasks builds each task and hands the batch to the
 * queue, then the cached list is cut back to ten tasks. Queue events arrive at the inner
 * TaskListener, which either reloads the whole list from the queue or copies one task's new state
 * into its cached twin, then posts a message to uiHandler. initManager must run to attach that
 * listener, and setActivity must run before any dialog can appear.
 */
package com.download.v1.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.download.v1.DownloadListener2;
import com.download.v1.DownloadQueue;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.ShortDownloadObject;
import com.download.v1.engine.DownloadStatus;
import com.download.v1.storage.TaskManager;
import com.download.v1.thread.BackgroundTask;
import com.kg.v1.ui.DialogHelper;
import com.download.v1.utils.ProgressUtils;
import com.example.kgdownload.R;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.IntentExtras;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.model.DownloadInfo;
import com.briledex.v1.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadController extends BaseDownloadController<ShortDownloadObject>{

	/**
	 * Static, so it is shared by every instance. reloadTasks sets it and getTasks clears it after
	 * filtering the freshly loaded list.
	 */
	private static boolean needsRefresh = false;
	private TaskManager taskManager = new TaskManager();
	private Handler uiHandler;
	private DownloadPrompter prompter;
	/**
	 * Public and static; onTaskRemoved resets it to zero.
	 */
	public static int retryCount = 0;

	public interface LoadCallback {
		void onLoaded(List<ShortDownloadObject> tasks);
	}

	public interface RemoveCallback {
	}

	public DownloadController(DownloadQueue<ShortDownloadObject> downloader, Context context) {
		super(context, downloader);
		// The TaskManager is started as soon as the controller is built.
		taskManager.start();
	}


	/**
	 * Returns the tasks made by createTasks, not the trimmed list, so the result is null when
	 * createTasks queued nothing.
	 */
	private List<ShortDownloadObject> addTasksAndTrim(final Context ctx, List<DownloadInfo> infos, boolean isAsc) {

		List<ShortDownloadObject> results;
		results = createTasks(ctx, infos);

		// Trims a snapshot of the cached list so sorting does not reorder the field itself.
		List<ShortDownloadObject> copies = new ArrayList<ShortDownloadObject>(tasks);
		Logger2.debug("ShortVideoDownloadController", " sortDownLoadTask current down size: " + copies);
		// keep at most 10 tasks, removing the surplus from the start of the sorted list
		if (copies.size() > 10) {
			if (isAsc) {
				Collections.sort(copies, new DownloadObject.AddTimeAscComparator());
			} else {
				Collections.sort(copies, new DownloadObject.AddTimeDescComparator());
			}

			// Worked example: with 13 cached tasks, removeCount is 3, so the first three tasks in
			// the chosen sort order are passed to removeTasks with their files deleted.
			int removeCount = copies.size() - 10;
			List<DownloadObject> removeCollection = new ArrayList<DownloadObject>();

			int i = 0;
			while (i < removeCount) {
				removeCollection.add(copies.get(i));
				i++;
			}

			if (!removeCollection.isEmpty()) {
				removeTasks(removeCollection, true);
			}

		}

		return results;
	}

	/**
	 * Scans every task without stopping early, so if several keys equal vid the last one in list
	 * order wins. Returns null when none match.
	 */
	public DownloadObject findTaskById(String vid){
		DownloadObject object = null;
		for (int i = 0; i < tasks.size(); i++) {
			object = tasks.get(i).getKey().equals(vid) ? tasks.get(i) : object;
		}
		return object;
	}

	public List<ShortDownloadObject> createTasks(Context ctx, List<DownloadInfo> infos) {
		List<ShortDownloadObject> results = new ArrayList<ShortDownloadObject>();

		int index = 0;
		for (DownloadInfo info : infos) {
			// index starts at 1 for the first task, so a batch created at time T gets addTime
			// values T+1, T+2, and so on. This keeps add-time sorting stable inside one batch.
			index++;
			ShortDownloadObject task = new ShortDownloadObject(info.videoId, "01");
			task.ytVid = info.contentId;
			task.downloadUrl = info.downloadUrl;
			task.webUrl = info.webUrl;
			task.imgUrl = TextUtils.isEmpty(info.imgUrl) ? "" : info.imgUrl;
			// An empty fileName falls back to the video id. showName then follows fileName.
			task.fileName = TextUtils.isEmpty(info.fileName) ? info.videoId : info.fileName;
			// An empty folder falls back to the default download directory for this controller's
			// context.
			task.downloadFileDir = TextUtils.isEmpty(info.downloadFileDir) ? ProgressUtils.getDefaultDownloadDir(this.context) : info.downloadFileDir;
			task.pausedReason = DownloadObject.PausedReason.MANUALLY;
			task.displayType = DownloadObject.DisplayType.SINGLE_EPISODE;
			task.downloadWay = 1;
			task.showName = TextUtils.isEmpty(info.fileName) ? task.fileName : info.fileName;
			task.addTime = System.currentTimeMillis() + index;
			task.endTime = task.addTime;
			// The flag is inverted here: a true showDown is stored as 0, and false is stored as 1.
			task.showDown = info.showDown ? 0 : 1;
			task.duration = info.duration;
			task.oriRecType = info.oriRecType;
			task.recType = info.recType;
			task.setStatusCode(0);
			results.add(task);
		}
		// Returns null when infos is empty. It also returns null when no queue is attached yet; in
		// that case the remote service is registered and nothing is queued.
		if (!CollectionUtils.isEmpty(results)) {
			if (this.downloader != null) {
				Logger2.info("ShortVideoDownloadController", "addDownloadTaskForBatch is start!");
				downloader.addTasks(results);
			} else {
				DownloadManager.getInstance(this.context).registerRemoteService(ctx);
				results = null;
			}
		} else {
			results = null;
		}

		return results;
	}

	public void addTasksAsync(Context context, final List<DownloadInfo> infos, final boolean add_time_is_increase, final LoadCallback callback) {
		Context ctx;
		// With no context the manager's context is used. Otherwise only the application context is
		// captured, so the background task holds no Activity.
		if (context == null) {
			ctx = com.download.v1.DownloadManager.getInstance().getContext();
		} else {
			ctx = context.getApplicationContext();
		}
		final Context appCtx = ctx;

		new BackgroundTask<Void, Void, List<ShortDownloadObject>>(){

			@Override
			public boolean isParallel() {
				return true;
			}

			@Override
			public List<ShortDownloadObject> doInBackground(Void... params) {
				return addTasksAndTrim(appCtx, infos, add_time_is_increase);
			}

			@Override
			public void onPostExecute(List<ShortDownloadObject> result) {
				// The callback runs in onPostExecute and may receive null when createTasks queued
				// nothing.
				if (callback != null) {
					callback.onLoaded(result);
				}
			}

		}.execute();
	}

	public void setActivity(Activity activity) {
		// Each call replaces the prompter. The prompter holds the Activity only weakly.
		prompter = new DownloadPrompter(activity);
	}

	/**
	 * Attaches a new TaskListener as taskStore and unpauses the queue. Until this runs, queue
	 * events do not reach this controller.
	 */
	public void initManager(DownloadQueue<ShortDownloadObject> dwl)
	{
		Logger2.info("ShortVideoDownloadController", "#start init VideoDownloadController");
		downloader = dwl;
		taskStore = new TaskListener();
		downloader.addListener(taskStore);
		downloader.setPaused(false);
		Logger2.info("ShortVideoDownloadController", "#end init VideoDownloadController");
	}

	/**
	 * 异步删除多个下载
	 * @param filterTasks 批量删除
	 * @param cb 异步提供删除实例操作回调
	 */
	public void removeTasksAsync(final List<DownloadObject> filterTasks,final RemoveCallback cb, final boolean isDeleteFile)
	{
		Logger2.info("ShortVideoDownloadController", "VideoDownloadController-->removeDownloadTaskAsync : " + filterTasks.size());
		new BackgroundTask<Void, Void, Void>(){
			@Override
			public Void doInBackground(Void... params) {
				List<ShortDownloadObject> taskList = new ArrayList<ShortDownloadObject>();
				for (DownloadObject task : filterTasks) {
					taskList.add((ShortDownloadObject) task);
				}
				Logger2.info("ShortVideoDownloadController", "VideoDownloadController-->: " + taskList.size());
				deleteTasks(taskList, isDeleteFile);
				return null;
			}
			@Override
			public void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 批量删除
	 * @param filterTasks 批量删除
	 */
	public void removeTasks(final List<DownloadObject> filterTasks, final boolean isDeleteFile) {
		// Passes no callback and returns before the deletion has happened.
		removeTasksAsync(filterTasks, null, isDeleteFile);
	}

	/**
	 * Receives queue events and keeps the controller's tasks field current. Most events either
	 * reload the whole list or update one cached object, then notify uiHandler when it is set.
	 */
	private class TaskListener implements DownloadListener2<ShortDownloadObject> {

		@Override
		public void onPauseAll() {
			Logger2.info("ShortVideoDownloadController", "onPauseAll == ");
			// Pausing everything reloads the full list rather than updating tasks one by one.
			reloadTasks();
		}

		@Override
		public void onStart2(ShortDownloadObject obj) {
			Logger2.info("ShortVideoDownloadController", "onStart status == "+obj.status.ordinal());
			notifyStatus(obj,0);
		}

		public void onStartAll() {
		}

		@Override
		public void onUpdate2(List<ShortDownloadObject> taskList, int finishedTask_size) {
			Logger2.info("ShortVideoDownloadController", "onUpdate key:"+finishedTask_size);
			if(taskList != null) {
				Logger2.info("ShortVideoDownloadController", "onUpdate:"+taskList.size());
			}
			if (downloader != null) {
				// Progress updates reload the whole list instead of patching single entries.
				reloadTasks();
			}
		}

		public void onPauseStateChanged(boolean paused) {
		}

		@Override
		public void onFinishAll2() {
		}

		@Override
		public void onPause2(ShortDownloadObject obj) {
			Logger2.info("ShortVideoDownloadController", "onStart status == "+obj.status.ordinal());
			notifyStatus(obj,0);
		}

		@Override
		public void onTaskRemoved(ShortDownloadObject obj) {
			if (obj != null) {
				// A removed task resets the shared retry counter before its state is copied into
				// the cached list.
				retryCount = 0;
				Logger2.info("ShortVideoDownloadController", "onDownloading status == "+obj.status.ordinal());
				notifyStatus(obj,0);
			}
		}

		@Override
		public void onLoad2(List<ShortDownloadObject> taskList) {
			reloadTasks();
			// Sends what=1 through the inherited handler with the loaded list attached.
			// reloadTasks has already refreshed tasks, so the list and the message agree.
			Message msg = handler.obtainMessage(1, null);
			msg.obj = taskList;
			msg.sendToTarget();
		}

		@Override
		public void onAdd2(List<ShortDownloadObject> taskList) {
			if (downloader != null) {
				reloadTasks();
				// Unlike onLoad2, this message carries no list.
				handler.obtainMessage(1, null).sendToTarget();
			}
		}

		@Override
		public void onDelete2(List<ShortDownloadObject> taskList) {
			Logger2.debug("ShortVideoDownloadController", " ==>>onDelete "+(downloader == null) +" uiHandler NUll : "+(uiHandler != null));
			if (downloader != null) {
				reloadTasks();
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(8);
				}
			}
		}

		@Override
		public void onNoNetwork2() {
			Logger2.info("ShortVideoDownloadController", "onNoNetwork");
			// Acts only while unfinished tasks exist. The queue is unpaused and
			// pauseAbnormalTasks(7) is applied before the UI message and the dialog.
			if (downloader != null && getUnfinishedCount() > 0) {
				setPaused(false);
                pauseAbnormalTasks(7);
				if (uiHandler != null) {
					Message msg = Message.obtain();
					msg.what = 12;
					uiHandler.sendMessage(msg);
				}
				if (prompter != null) {
					prompter.showNetErrorDialog();
				}
			}
		}

		@Override
		public void onNetworkNotWifi2() {
			Logger2.info("ShortVideoDownloadController", "onNetworkNotWifi");
			// The mobile-network dialog is offered only when unfinished tasks exist.
			// showMobileNetDialog makes the final decision.
			if (downloader != null && getUnfinishedCount() > 0){
				if(prompter != null){
					prompter.showMobileNetDialog();
				}
			}
		}

		@Override
		public void onNetworkWifi2() {
			Logger2.info("ShortVideoDownloadController", "onNetworkWifi");
			if (downloader != null) {
				Logger2.info("ShortVideoDownloadController", "onNetworkWifi>>>hasTaskRunning");
				if(uiHandler != null){
					Message msg = Message.obtain();
					msg.what = 9;
					uiHandler.sendMessage(msg);
				}
				if(prompter != null){
					prompter.showNothing();
				}
			}
		}

		@Override
		public void onError2(ShortDownloadObject task) {
			Logger2.info("ShortVideoDownloadController", task.fileName + "on error" +task.errorCode);
			String errorCode = task.errorCode;
			notifyStatus(task,0);
		}

		@Override
		public void onNoDowningTask() {
		}

		@Override
		public void onTaskReset(ShortDownloadObject obj) {
			Logger2.info("ShortVideoDownloadController", "onSDFull");
			if (downloader != null) {
				Logger2.info("ShortVideoDownloadController", "onNetworkWifi>>>hasTaskRunning");
				if (uiHandler != null) {
					Message msg = Message.obtain();
					msg.what = 11;
					uiHandler.sendMessage(msg);
				}
				// With a task present, the queue is unpaused, pauseAbnormalTasks(9) is applied,
				// and the task is marked with error code "-1008" before the list reloads.
				if (obj != null) {
					setPaused(false);
                    pauseAbnormalTasks(9);
					obj.errorCode = "-1008";
					reloadTasks();
				}
				if (prompter != null) {
					prompter.showSdFullDialog();
				}
			}
		}

		private void reloadTasks() {
			// Replaces the cached list with whatever the queue returns. The next getTasks call
			// then filters it by downloadWay.
			tasks = downloader.getAllTasks();
			needsRefresh = true; // use getTasks() to refresh
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(6);
			}
		}

		private void notifyStatus(ShortDownloadObject newObj, int type) {
			// Finds the cached entry through indexOf, which relies on the task's equals. Events
			// for tasks not in the cached list are dropped without any UI message.
			List<ShortDownloadObject> list = tasks;
			int idx = list.indexOf(newObj); // 通过Obj定位
			if (idx != -1) {
				ShortDownloadObject old = list.get(idx);
				// Copies the new state into the existing object, so anyone already holding the
				// cached list sees the change without a reload.
				old.copyFrom(newObj);
				// notify status change down 的ui刷新
				Logger2.verbose("ShortVideoDownloadController", " InnerListener : "+(uiHandler != null)+" downloadStatus == "+newObj.status);
				if (uiHandler != null) {
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = newObj;
					msg.arg1 = type;
					uiHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onComplete2(ShortDownloadObject newObj) {
			Logger2.debug("ShortVideoDownloadController", newObj.fileName +"onComplete " + newObj.getFilePath());
			String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
			// Only files saved under the public DCIM directory are handed to the media scanner.
			// Every completed task still updates its status.
			if(newObj.getFilePath().contains(downloadPath)) {
				IntentExtras.notifyMediaScanner(AppContext.get(), newObj.getFilePath());
			}
			notifyStatus(newObj,0);
		}

		@Override
		public void onUnmountedSdCard2(boolean unmounted) {
		}

		@Override
		public void onMountedSdCard2() {
		}

		@Override
		public void onPrepare2() {
			Logger2.info("ShortVideoDownloadController", "onPrepare");
			reloadTasks();
			// Once the queue is prepared, the list is reloaded and checkAndDownload is called with
			// no task and both flags false.
			checkAndDownload(null, context, false, false);
		}
	}

	public void pauseAll() {
		if (downloader != null) {
			// This calls clearAll on the queue rather than a pause method.
			downloader.clearAll();
		}
	}

	public List<DownloadObject> getUnfinishedTasks() {
		List<DownloadObject> unfinishedTasks = new ArrayList<DownloadObject>();
		List<ShortDownloadObject> allTasks = getTasks();
		for(int i = 0; i < allTasks.size(); i++){
			// Any status other than FINISHED counts, including paused and failed tasks.
			if(allTasks.get(i).status != DownloadStatus.FINISHED){
				unfinishedTasks.add(allTasks.get(i));
			}
		}
		return unfinishedTasks;
	}

	public List<ShortDownloadObject> getTasks() {
		List<ShortDownloadObject> results;
		// Keeps only tasks whose downloadWay is 1, 2 or 4 and stores that filtered copy back into
		// tasks, so the filter runs once per reload.
		if (needsRefresh) {
			List<ShortDownloadObject> copies = new ArrayList<ShortDownloadObject>();
			List<ShortDownloadObject> tasks = new ArrayList<ShortDownloadObject>(this.tasks);
			for (ShortDownloadObject task : tasks) {
				if (task.downloadWay == 1 || task.downloadWay == 4 || task.downloadWay == 2) {
					copies.add(task);
				}
			}
			results = copies;
			needsRefresh = false;
			this.tasks = results;
		} else {
			// With no pending refresh, the live field itself is returned, so changes a caller
			// makes to it alter the cache.
			results = this.tasks;
		}
		return results;
	}

	/**
	 * Bytes per second of the short videos downloading now.
	 */
	public int getSpeed() {
		int speed = 0;
		for (ShortDownloadObject task : getTasks()) {
			if (task.status == DownloadStatus.DOWNLOADING) {
				// Adds each DOWNLOADING task's updateTime to the total and returns zero when none
				// is downloading.
				speed += task.updateTime;
			}
		}
		return speed;
	}

	public int getUnfinishedCount() {
		// Builds a new filtered list on every call just to count it.
		return getUnfinishedTasks().size();
	}

	public void clearAll() {
		if (downloader != null) {
			// The listener is detached first, so no queue callback can refill the list after it is
			// cleared and before the queue exits.
			downloader.removeListener(taskStore);
			tasks.clear();
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(6);
			}
			downloader.exit();
		}
	}

	/**
	 * Shows download-related dialogs on an Activity it holds only through a WeakReference. Each
	 * dialog is skipped quietly once that Activity has been collected.
	 */
	public static class DownloadPrompter {

		private WeakReference<Activity> activityRef;

		public DownloadPrompter(Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void showSdFullDialog() {
			if (activityRef != null) {
				Activity activity = activityRef.get();
				if (activity != null) {
					// Message and button text come from the download manager's context, while the
					// Activity hosts the dialog. Both button and dismiss handlers do nothing, so
					// the dialog is only informational.
					DialogHelper.showDialog(activity,
							com.download.v1.DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_sdcard_is_full_error_tips),
							com.download.v1.DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_know), null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, null, null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
				}
			}
		}

		public void showNetErrorDialog() {
			if (activityRef != null) {
				Activity activity = activityRef.get();
				if (activity != null) {
					// Unlike the other dialogs, this one reads its strings from the Activity's own
					// resources.
					DialogHelper.showDialog(activity,
							activity.getResources().getString(R.string.kg_down_net_error_tips),
							activity.getResources().getString(R.string.kg_down_know), null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, null, null, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
				}
			}
		}

		public void showMobileNetDialog() {
			if (activityRef != null) {
				Activity activity = activityRef.get();
				if (activity != null) {
					// Reads the "only download in wifi" setting with false as the default.
					boolean onlyWifi = SettingsManager.getInstance().getBoolean("setting_only_download_in_wifi", false);
					// Equivalent to onlyWifi || com.download.v1.DownloadManager.isEnabled(). The dialog shows when
					// either is true.
					if (onlyWifi || !onlyWifi && com.download.v1.DownloadManager.isEnabled()) {
						// Strict mode is switched off before the dialog appears, whichever button
						// is chosen later.
						com.download.v1.DownloadManager.setStrict(false);
						DialogHelper.showDialog(activity,
								com.download.v1.DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_mobile_net_download_tips),
								com.download.v1.DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_yes),//是
								com.download.v1.DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_no),//否
								new DialogInterface.OnClickListener() {//左侧点击事件
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The first listener lets the queue go on.
										com.download.v1.DownloadManager.getInstance().getTaskQueue().setPaused(false);
									}
								},
								new DialogInterface.OnClickListener() {//右侧点击事件
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The second button unpauses the queue and then applies
								// pauseAbnormalTasks(8).
								com.download.v1.DownloadManager.getInstance().getTaskQueue().setPaused(false);
								com.download.v1.DownloadManager.getInstance().getTaskQueue().pauseAbnormalTasks(8);
							}
						}, null, null);
					}
				}
			}
		}

		/**
		 * The wifi callback calls this, and it does nothing.
		 */
		public void showNothing() {
		}



	}

}
