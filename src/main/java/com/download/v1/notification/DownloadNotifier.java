/*
 * Shows and cancels the download notifications through one shared instance. Three reused builders
 * back three fixed notification ids: 20 for a running or paused download, 21 for a finished one
 * and 22 for storage warnings. Each show method works only while enabled is true and returns the
 * posted Notification, or null when building or posting throws. A builder keeps earlier settings
 * between calls, so a later show call inherits whatever it does not set again.
 */
package com.download.v1.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.download.v1.bean.DownloadObject;
import com.download.v1.utils.CommonUtils;
import com.example.kgdownload.R;

public class DownloadNotifier {

	private NotificationManager notificationManager;
    private Context context;
    /**
     * Shared by showProgressNotification and showStatusNotification, which both post under id 20.
     */
    private NotificationCompat.Builder progressBuilder;
    private NotificationCompat.Builder completeBuilder;
    private NotificationCompat.Builder storageBuilder;
    private PendingIntent contentIntent;
    /**
     * Created by the first getInstance call and reused after.
     */
    private static DownloadNotifier instance;
	/**
	 * Gates every show method; the cancel methods ignore it.
	 */
	private boolean enabled = true;

    private DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        progressBuilder = new NotificationCompat.Builder(context);
        completeBuilder = new NotificationCompat.Builder(context);
        storageBuilder = new NotificationCompat.Builder(context);
		enabled = true;
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The action value is both the request code and the "download" extra, so ids 20 and 21 get
     * separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    private PendingIntent createPendingIntent(int action) {
        Intent intent = new Intent("android.lanmeza.download");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("download", action);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }

    private PendingIntent createSettingsIntent(String action) {
        Intent intent = new Intent(action);
        // Request code 0 does not clash with the constructor's PendingIntent because the Intent
        // actions differ.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Notification showProgressNotification(DownloadObject info) {
        Notification notification = null;
		if(enabled) {
            // Sizes are clamped: fileSize -1 gives total 0, and 1200 bytes downloaded of 1000
            // shows 1000, so the text never exceeds the total.
            long total = Math.max(0, info.fileSize);
            long current = Math.max(0, info.getDownloadedSize());
            current = Math.min(current, total);
            // The cast drops any fractional part of progress.
            int progress = (int) info.progress;
            String detailText = CommonUtils.formatSize(current) + "/" + CommonUtils.formatSize(total) + " (" + progress + "%)";
            progressBuilder.setWhen(0L).setSmallIcon(R.mipmap.ic_notification).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification)).setTicker(info.getFileName() + " 开始缓存").setContentTitle(info.getFileName())
                    .setContentText("正在缓存 " + detailText).setOngoing(true).setPriority(1);
            progressBuilder.setContentIntent(createPendingIntent(20));
            try {
                notification = progressBuilder.build();
                // Posting again under id 20 updates the existing notification in place.
                notificationManager.notify(20, notification);
            } catch (Exception e) {
                return null;
            }
        }
        return notification;
	}

    public void cancelProgressNotification() {
        notificationManager.cancel(20);
    }

    public Notification showStorageNotification() {
        Notification notification = null;
        if (enabled) {
            // Auto-cancel removes this notice once it is tapped.
            storageBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_notification).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification)).setTicker("存储提醒").setContentTitle("存储提醒")
                    .setContentText("存储卡已经移除").setOngoing(false).setAutoCancel(true);
            try {
                // Tapping this notification opens the system storage settings screen.
                storageBuilder.setContentIntent(createSettingsIntent(Settings.ACTION_MEMORY_CARD_SETTINGS));
                notification = storageBuilder.build();
                notificationManager.notify(22, notification);
            } catch (Exception e) {
                return null;
            }
        }
        return notification;
    }

	public Notification showStatusNotification(DownloadObject info) {
		Notification notification = null;
		if(enabled){
			String contentText = "";
			// A status with no case here leaves the text empty.
			switch (info.status) {
				case FINISHED:
					contentText = context.getString(R.string.kg_down_state_complete);
					break;
				case DEFAULT:
				case STARTING:
				case DOWNLOADING: {
					long total = Math.max(0, info.fileSize);
					long current = Math.max(0, info.getDownloadedSize());
					current = Math.min(current, total);
					int progress = (int) info.progress;
					contentText = "正在缓存 " + CommonUtils.formatSize(current) + "/" + CommonUtils.formatSize(total) + " (" + progress + "%)";
				} break;
				case PAUSING: {
					contentText = context.getString(R.string.kg_down_state_stop);
				} break;
				// WAITING shows the same string resource as PAUSING.
				case WAITING:
					contentText = context.getString(R.string.kg_down_state_stop);
					break;
				case PAUSING_NO_NETWORK:
					contentText = "无网络 暂停";
					break;
				case PAUSING_NO_WIFI:
					contentText = "运营商网络  暂停";
					break;
				case PAUSING_SDREMOVE:
					contentText = "SD卡移除 暂停";
					break;
				case PAUSING_SDFULL:
					contentText = "SD卡已满 暂停";
					break;
				case FAILED:
					contentText = context.getString(R.string.kg_down_state_failure);
					break;
				default:
					break;
			}
			// setTicker(null) clears the ticker left on the shared builder by
			// showProgressNotification; the content intent set there is not reset and carries
			// over.
			progressBuilder.setWhen(0L).setSmallIcon(R.mipmap.ic_notification).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification)).setTicker(null).setContentTitle(info.getFileName())
					.setContentText(contentText).setOngoing(true).setPriority(1);
			try {
				notification = progressBuilder.build();
				// Same id as the progress notice, so this replaces it rather than adding a second
				// one.
				notificationManager.notify(20, notification);
			} catch (Exception e) {
				return null;
			}
		}
		return notification;
	}

	public Notification showCompleteNotification(DownloadObject info) {
        Notification notification = null;
		if(enabled) {
            // Own builder and id 21, so it appears alongside anything under 20; auto-cancel
            // removes it when tapped.
            completeBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_notification).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification)).setTicker(info.getFileName() + "缓存完成").setContentTitle(info.getFileName())
                    .setContentText("缓存完成").setOngoing(false).setAutoCancel(true);
            completeBuilder.setContentIntent(createPendingIntent(21));
            try {
                notification = completeBuilder.build();
                notificationManager.notify(21, notification);
            } catch (Exception e) {
                return null;
            }
		}
		return notification;
	}

    public void cancelStorageNotification() {
        notificationManager.cancel(22);
    }

	/**
	 * Clears all three ids, whatever enabled is.
	 */
	public void cancelAllNotifications() {
		notificationManager.cancel(20);
        notificationManager.cancel(21);
        notificationManager.cancel(22);
	}
}
