/*
 * Runs the whole push path in one process. Main is launched, and the messaging service is started
 * with a message extra so that it posts a notification. The notification's content intent is then
 * sent, as a click would send it. After the looper has run, the screen must show the device's
 * token in a text box, and the service's kept messages must be gone.
 */
package my.application.full;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message to the running sample application posts a
 * notification; its click raises the external event, whose handler puts the device's push id into the Info field.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPushTest {

    @Test
    public void aClickedPushMessageRunsTheExternalEventHandler() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        StandIn server = new StandIn(StandIn.sample());
        try {
            Launch.start(Launch.link(server.url() + "?appname=Sample&prgname=Main"), 1500);
            // startCommand(0, 1) delivers the intent to the service's onStartCommand with flags 0
            // and start id 1.
            Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("message", "hello")).create().startCommand(0, 1);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The service's notification is taken as the first one posted.
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            notification.contentIntent.send();

            String screen = Launch.runUntilIdle(1500);
            assertTrue(MyFirebaseMessagingService.messages.isEmpty()); // the click clears the kept messages
            assertTrue(screen, screen.contains("MgTextBox \"" + FirebaseInstanceId.getInstance().getToken() + "\""));
        } finally {
            server.stop();
        }
    }
}
