package com.Evvovex.GCM;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for GCM.
 */
public final class CommonUtilities {

    /**
     * Base URL of the server.
     */
    static final String SERVER_URL = "http://192.168.33.93/activityweb.aspx";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "DcGCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.Evvovex.GCM.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        
    	// The text travels under EXTRA_MESSAGE, the key that the receiver in
    	// GCMActivity reads back.
    	Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        
        // sendBroadcast is asynchronous, so this returns before any receiver has handled the
        // message.
        context.sendBroadcast(intent);
    }
}
