/*
 * Stand-in for GCMBaseIntentService of Google's GCM client helper library, which no registry
 * serves. It reads the GCM intent that GCMBroadcastReceiver hands on: a registration answer
 * stores or clears the id, a message goes to onMessage.
 */
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GCMBaseIntentService extends Service {

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /**
     * Runs the callbacks on the main thread inside onStartCommand, unlike the library's class,
     * which extends IntentService and calls them on a worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (error != null) {
                onError(this, error);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(this, unregistered);
            } else {
                String registrationId = intent.getStringExtra("registration_id");
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
