package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Opens the caller popup with the number and country code it was started with. */
public class BeforeCallStartDialog extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent popup = new Intent(this, DisplayCallDialogueActivity.class);
        popup.putExtras(intent.getExtras());
        // A service has no task of its own, so starting an activity from it needs NEW_TASK.
        popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(popup);
        // Not sticky: after being killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }
}
