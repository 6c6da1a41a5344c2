/*
 * Shows server-planned messages as notifications at set times of day. Each start either fetches a
 * new list, once the fetch interval has passed since the last good fetch, or only shows what is
 * due. A fetch swaps the whole table for the new list, stores the fetch time and then shows what
 * is due. Each shown message is deleted at once, so it appears only once. The service stops itself
 * when a start ends or when the network reply comes back.
 */
package com.kg.v1.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.net.RequestManager;
import com.kg.helper.AppHelper;
import com.kg.v1.statistics.StatisticsManager;
import com.lanveto.player.R;
import com.mirovex.v1.model.LocalMessage;
import com.mirovex.v1.model.LocalMessageTable;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;

/**
 * Local messages: fetches the day's messages from the server once per "kg_get_local_message_time_interval"
 * seconds (set by the global config), keeps them in the LocalMessageBean table and shows each as a
 * notification once its time of day (showAt, seconds after midnight) has come. A click opens
 * {@link DispatchActivity} with the action "action_local_message_push".
 */
public class LocalMessageService extends Service {
    private static final String TAG = "LocalMessage";

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppHelper.isLocalMessageDisabled()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The setting is in seconds and is turned into milliseconds; its default is 86,400 s, a
        // day.
        long interval = SettingsManager.getInstance().getLong("kg_get_local_message_time_interval", 24 * 60 * 60L) * 1000L;
        long lastTime = SettingsManager.getInstance().getLong("kg_last_get_local_message_time", 0L);
        // Without a stored time lastTime is 0, so the first start always fetches. With a one-day
        // interval and a fetch 10 hours ago, 36,000,000 ms < 86,400,000 ms, so only the due
        // messages are shown.
        if (System.currentTimeMillis() - lastTime >= interval) {
            requestMessages();
        } else {
            showDueMessages();
            // stopSelf(startId) stops only if no newer start has arrived since.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void requestMessages() {
        MessageListener listener = new MessageListener();
        // The request is sent off the main thread by the request queue, and the service keeps
        // running until one of MessageListener's callbacks stops it.
        RequestManager.getInstance().getRequestQueue().add(new ParamsStringRequest(ApiUrls.localMessageUrl, null, listener, listener));
    }

    private class MessageListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray messages = jsonObject.optJSONArray("data");
                // A reply code other than "A0000" or a missing "data" array leaves the stored
                // messages as they are; the finally block still stops the service.
                if (!"A0000".equals(jsonObject.optString("code")) || messages == null) {
                    return;
                }
                // The day's list replaces what was kept before.
                SQLite.delete().from(LocalMessage.class).f();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject item = messages.getJSONObject(i);
                    LocalMessage message = new LocalMessage();
                    message.setText(item.optString("text"));
                    // A missing showAt reads as 0, which is at or before any time of day, so such
                    // a message shows on the next check.
                    message.setShowAt(item.optInt("showAt"));
                    message.setClick(item.optString("click"));
                    message.setVideoId(item.optString("videoId"));
                    message.setContentId(item.optString("contentId"));
                    message.save();
                }
                // Stored only after every row has saved. If a row fails to parse, the time is not
                // stored, so the next start fetches again.
                SettingsManager.getInstance().putLong("kg_last_get_local_message_time", System.currentTimeMillis());
                showDueMessages();
            } catch (Exception e) {
                Logger2.debug(TAG, "local message error " + e);
            } finally {
                stopSelf();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger2.debug(TAG, "local message error " + error);
            stopSelf();
        }
    }

    private void showDueMessages() {
        Calendar now = Calendar.getInstance();
        // Seconds since local midnight; at 14:30:05 this is 52,205, and every stored message with
        // showAt at or below that is shown.
        int secondOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        List<LocalMessage> messages = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(LocalMessage.class).queryList();
        for (LocalMessage message : messages) {
            if (message.getShowAt() <= secondOfDay) {
                showNotification(message);
                // Deleting by row id right after showing keeps the message from showing on a later
                // start.
                SQLite.delete().from(LocalMessage.class).where(new SQLCondition[]{LocalMessageTable.rowIdColumn.eq(message.getRowId())}).f();
            }
        }
    }

    private void showNotification(LocalMessage message) {
        Intent intent = new Intent(this, DispatchActivity.class);
        intent.setAction("action_local_message_push");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("video", message.getVideoId());
        intent.putExtra("content", message.getContentId());
        // The row id is the request code, and the notification id on the notify call below, so
        // each message gets its own pending intent and notification and clicks do not overwrite
        // each other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, message.getRowId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message.getText())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(TAG, message.getRowId(), builder.build());
        StatisticsManager.getInstance().reportLocalPushShow(message.getText(), message.getClick());
    }
}
