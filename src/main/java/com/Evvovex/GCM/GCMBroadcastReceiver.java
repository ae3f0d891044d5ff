/*
 * Names GCMIntentService in this package as the service that the GCM library's broadcast receiver
 * hands its intents to.
 */
package com.Evvovex.GCM;

import android.content.Context;

public class GCMBroadcastReceiver
	extends com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
	    return "com.Evvovex.GCM.GCMIntentService";
	}

}
