/*
 * Stand-in for Unity's player, the host program that loads this plug-in (Unity is not rebuilt).
 * It holds the activity that Unity runs in and writes each message that the plug-in sends to a
 * Unity object to the log under TAG, as "object.method: message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    /**
     * Only logs here, unlike Unity, which invokes method on gameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
