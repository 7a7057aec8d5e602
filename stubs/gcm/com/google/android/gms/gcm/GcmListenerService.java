package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google's GCM listener service (not served by any registry here): a plain Service
 * whose onMessageReceived the push host, or a test acting as it, calls with the sender id and the
 * message's data. Subclasses override onMessageReceived.
 */
public abstract class GcmListenerService extends Service {

    /**
     * Called with one push message; does nothing here.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
