/*
 * Waits until the server has recorded the app's push id binding. It then delivers a push message
 * as a broadcast of the push SDK's receive action. It expects one notification titled from the
 * message. Finally it replays the notification's click through DispatchActivity and expects the
 * player to open video 5003.
 */
package com.kg.v1.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briledex.v1.global.SettingsManager;
import com.kg.v1.AppFlow;
import com.kg.v1.player.model.VideoModel;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushViewTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.ensureStarted();
    }

    /**
     * From the start the push channel binds its id with the server; a message it delivers shows a notification whose
     * click opens the video.
     */
    @Test
    public void pushMessageShowsANotificationThatOpensTheVideo() {
        Context context = RuntimeEnvironment.getApplication();
        // The bind is checked among the server's records, so the request must actually have
        // arrived.
        assertTrue(AppFlow.until(() -> AppFlow.records("v1/push/bind.json").size() > 0));
        // installed earlier: the first half hour after installing shows no pushes
        SettingsManager.getInstance().putLong("f_init_time", 200L);

        MiPushMessage message = new MiPushMessage();
        message.setMessageId("sdk-1");
        // The message body is JSON; its time is the current second since the epoch, and its extras
        // carry the video id that the click must open.
        message.setContent("{\"msgId\":\"m1\",\"title\":\"New video\",\"content\":\"Cats\",\"type\":1,\"time\":"
                + System.currentTimeMillis() / 1000 + ",\"extras\":{\"videoId\":\"5003\",\"contentId\":\"9003\"}}");
        // Setting the package limits the broadcast to this app's receivers; the message rides as
        // the SDK's payload extra.
        context.sendBroadcast(new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(MiPushClient.EXTRA_PAYLOAD, message));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppFlow.until(() -> shadowOf(manager).getAllNotifications().size() == 1));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New video", shadowOf(notification).getContentTitle().toString());

        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        // The click targets DispatchActivity, not the player; launching it must start the player
        // with the VideoModel for 5003.
        assertEquals(DispatchActivity.class.getName(), click.getComponent().getClassName());
        AppFlow.launch(click);
        assertEquals("5003", ((VideoModel) AppFlow.nextStarted().getSerializableExtra("playParams")).getKey());
    }
}
