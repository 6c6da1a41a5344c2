/*
 * Starts the local message service and waits until it has posted exactly one notification, then
 * checks its text. It then replays the notification's click intent and expects the next started
 * activity to carry video 5003 as its play parameters.
 */
package com.kg.v1.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.kg.v1.AppFlow;
import com.kg.v1.player.model.VideoModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocalMessageServiceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.ensureStarted();
    }

    /**
     * The service fetches the day's local messages from the server and shows the one that is due; its click opens the
     * video.
     */
    @Test
    public void localMessageArrivesFromTheServer() {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(LocalMessageService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so a second due message would also fail the test.
        assertTrue(AppFlow.until(() -> shadowOf(manager).getAllNotifications().size() == 1));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("你关注的猫咪日记更新了视频", shadowOf(notification).getContentText().toString());

        // The pending intent's saved intent is what a tap sends, and its action marks it as a
        // local message click.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("action_local_message_push", click.getAction());
        AppFlow.launch(click);
        assertEquals("5003", ((VideoModel) AppFlow.nextStarted().getSerializableExtra("playParams")).getKey());
    }
}
