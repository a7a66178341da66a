/*
 * Turns each incoming push message that has a "message" data entry into a system notification, and
 * adds its text to the static list messages. A click on the notification goes as a broadcast to
 * MyFirebaseNotificationClickReceiver, and a dismissal goes to
 * MyFirebaseNotificationDismissReceiver. A message without the entry is dropped before anything is
 * stored or shown.
 */
package my.application.full;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the push messages: keeps their texts until the notification is clicked (the click raises
 * the external event "GCM-message:text" in the running application) or dismissed.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The service and the broadcast receivers share this list through static access, and texts are
     * appended to it in arrival order.
     */
    public static final List<String> messages = new ArrayList<String>();
    static final String CHANNEL_ID = "messages";
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload's "message" key is read; when it is absent, the method returns
        // without storing or notifying.
        String text = remoteMessage.getData().get("message");
        if (text == null)
            return;
        messages.add(text);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O onward, and one must be registered before a
            // notification can post to it. Creating a channel whose id already exists is allowed,
            // so registering it again for each message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else
            builder = new Notification.Builder(this);

        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(broadcast(MyFirebaseNotificationClickReceiver.class))
                .setDeleteIntent(broadcast(MyFirebaseNotificationDismissReceiver.class));
        // Every message reuses NOTIFICATION_ID, so a new notification replaces the visible one
        // while messages keeps all the texts.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent broadcast(Class<?> receiver) {
        // Request code 0 and an Intent that names only the component make PendingIntents for the
        // same receiver compare equal, so the system reuses one per receiver. A mutability flag is
        // required from Android 12 onward.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), PendingIntent.FLAG_IMMUTABLE);
    }
}
