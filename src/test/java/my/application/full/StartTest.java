/*
 * Checks MainApplication and the messaging service without a server. userDefinedFunction answers
 * by name: the launch URL, the push token, or a default text. A pushed message is kept in a static
 * list and shown in a notification whose click and dismiss intents target two receivers. The
 * @After step empties that static list so the next test starts with no kept message.
 */
package my.application.full;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void clearMessages() {
        MyFirebaseMessagingService.messages.clear();
    }

    @Test
    public void userDefinedFunctionsAnswerTheLaunchArgumentsAndThePushToken() {
        Application app = RuntimeEnvironment.getApplication();
        // The runner's application must be MainApplication for the cast below to hold.
        assertTrue(app instanceof MainApplication);
        MainApplication main = (MainApplication) app;

        // Creating the activity with a VIEW intent hands it the launch URI; GetArgs then answers
        // that URI string unchanged.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/start?url=x&arg=1"))).create();
        assertEquals("http://host/start?url=x&arg=1", main.userDefinedFunction("GetArgs"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), main.userDefinedFunction("getpushid"));
        // A name that matches neither function gets the default answer "Return String".
        assertEquals("Return String", main.userDefinedFunction("other"));
    }

    @Test
    public void aPushMessageIsKeptAndNotifiedUntilItsNotificationIsDismissed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("message", "hello")).create().startCommand(0, 1);

        assertEquals("[hello]", MyFirebaseMessagingService.messages.toString());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("hello", shadowOf(notification).getContentText());
        // The content intent must target the click receiver and the delete intent the dismiss
        // receiver, which is how a click and a dismissal each reach their own code.
        assertEquals(MyFirebaseNotificationClickReceiver.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(MyFirebaseNotificationDismissReceiver.class.getName(),
                shadowOf(notification.deleteIntent).getSavedIntent().getComponent().getClassName());

        // Sending the delete intent and then idling the main looper lets the dismiss receiver run,
        // and it must empty the kept messages.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyFirebaseMessagingService.messages.isEmpty());
    }
}
