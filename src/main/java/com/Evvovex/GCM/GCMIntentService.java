/*
 * Turns the outcomes of GCM intents into effects. A new registration id goes to the Unity object
 * DcGCMManager as onGetRegId, and a push's text from the extra named by
 * CommonUtilities.EXTRA_MESSAGE goes to CommonUtilities.displayMessage. Unregistration and errors
 * are only logged, so Unity never hears of them.
 */
package com.Evvovex.GCM;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

/**
 * Started by GCMBroadcastReceiver for each GCM intent.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onRegistered(Context context, String registrationId) {
        UnityPlayer.UnitySendMessage("DcGCMManager", "onGetRegId", registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(CommonUtilities.TAG, "Device unregistered: " + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        CommonUtilities.displayMessage(context, intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(CommonUtilities.TAG, "Registration error: " + errorId);
    }
}
