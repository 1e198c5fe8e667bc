/*
 * Handles the two action buttons of the missed-call notification: it opens the dialler or an SMS
 * composer for the number in the "num" extra, then cancels the notification with id 55.
 */
package com.example.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** CALL BACK (com.call) and MESSAGE (com.message) of the missed-call notification. */
public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String num = intent.getStringExtra("num");
        Intent open;
        // Any other action, including a null one, falls through to the SMS composer.
        if ("com.call".equals(intent.getAction())) {
            open = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        } else {
            open = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
        }
        // A receiver's context is not an activity, so starting one from here needs a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(55);
    }
}
