/*
 * On any broadcast, forwards the newest entry in the shared MyFirebaseMessagingService.messages
 * list to the core application as a "GCM-message:"-prefixed external event, then empties the list.
 */
package my.application.full;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrazo.core.CoreApplication;

public class MyFirebaseNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The guard keeps get(size()-1) from indexing -1.
        if (!MyFirebaseMessagingService.messages.isEmpty()) {
            CoreApplication.getInstance().invokeExternalEvent("GCM-message:" + MyFirebaseMessagingService.messages.get(MyFirebaseMessagingService.messages.size()-1));
        }
        // Older entries are dropped unforwarded.
        MyFirebaseMessagingService.messages.clear();
    }
}
