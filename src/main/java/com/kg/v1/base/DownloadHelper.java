/*
 * Adds a video to the download queue after two guards: a task already known for the same id shows
 * a toast, and so does having no network. On Wi-Fi the task is queued at once. On any other
 * network the user is asked first, and only a yes queues it. When the task has been added, the
 * caller's callback runs, then statistics, a source log and a VideoCacheEvent are sent.
 */
package com.kg.v1.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lanveto.player.R;
import com.kg.helper.AppHelper;
import com.kg.v1.eventbus.VideoCacheEvent;
import com.kg.v1.ui.DialogHelper;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.statistics.StatisticsManager;
import com.briledex.v1.model.DownloadInfo;
import com.briledex.v1.global.NetWorkTypeUtils;

import org.greenrobot.eventbus.EventBus;

public class DownloadHelper {

    public static void startDownload(final Activity activity, final int type, final String source, final String channel, final int position, final String uniqueId,
                                     final String downloadUrl, final String title, final String cover, final String filePath, final AppHelper.DoneCallback callback) {
        // Arguments are forwarded by position: showTitle and cover are null here, and this
        // method's cover and filePath fill the author and filePath slots, so they end up in
        // fileName and duration.
        checkAndDownload(activity, type, source, channel, position, null, null, uniqueId, downloadUrl, title, cover, filePath, callback);
    }


    public static void checkAndDownload(final Activity activity, final int type, final String source, final String channel, final int position, final String showTitle, final String cover, final String uniqueId,
                                        final String downloadUrl, final String title, final String author, final String filePath, final AppHelper.DoneCallback callback) {
        //如果已经在下载列表的中显示任务已存在，就不再生成一次任务。
        if (AppHelper.isDownloadReady(uniqueId)) {
            ToastManager.getInstance().show(activity, activity.getString(R.string.download_already_add));
            return;
        }

        // The network check comes after the duplicate check, so a known task gets the
        // already-added toast even when offline.
        boolean netstate = NetWorkTypeUtils.isNetworkAvailable(activity);
        if (!netstate) {
            ToastManager.getInstance().show(activity, activity.getString(R.string.net_tip_no_connect));
            return;
        }


        // Final so the dialog listener can capture it, which means the same object is queued if
        // the user confirms later.
        final DownloadInfo info = new DownloadInfo();
        // The callers pass the media address and its backup (when they have them), the video and
        // content ids, the cover URL, the title and the duration text, in that order.
        info.downloadUrl = showTitle;
        info.webUrl = cover;
        info.videoId = uniqueId;
        info.contentId = downloadUrl;
        info.imgUrl = title;
        info.fileName = author;
        info.duration = filePath;
        info.recType = source;

        // 判断网络状况
        NetWorkTypeUtils.NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(activity);
        // Any status other than WIFI, including unknown ones, goes through the confirmation
        // dialog.
        if (status == NetWorkTypeUtils.NetworkStatus.WIFI) {
            enqueueDownload(activity, type, channel, position, info, callback);
        } else {
            //移动网络
            DialogHelper.showDialog(activity, activity.getResources().getString(R.string.kg_mobile_net_tips),
                    activity.getResources().getString(R.string.down_yes), activity.getResources().getString(R.string.down_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            enqueueDownload(activity, type, channel, position, info, callback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        // Declining does nothing: no task is added, no toast is shown and the
                        // callback is never invoked.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, null);
        }
    }

    public static void enqueueDownload(final Context context, final int type, final String channel, final int position, final DownloadInfo info, final AppHelper.DoneCallback callback) {
        AppHelper.addDownloadTask(context, info, new AppHelper.DoneCallback() {
            @Override
            public void onDone() {
                // Runs only after AppHelper reports the task as added. A null callback is allowed
                // and skipped.
                if (callback != null)
                    callback.onDone();

                //统计
                StatisticsManager.getInstance().reportAddDownloadVideo(info.videoId, type);
                PlayerExtrasBusiness.sendSourceLogWithFallback(info.videoId, info.contentId, info.recType, channel, position, info.oriRecType);
                // The event carries the same type that was reported to statistics.
                EventBus.getDefault().post(new VideoCacheEvent(type));
            }
        });
    }

}
