/*
 * On any broadcast, discards the shared queued messages without forwarding any.
 */
package my.application.full;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyFirebaseNotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A later click broadcast then forwards nothing.
        MyFirebaseMessagingService.messages.clear();
    }
}
