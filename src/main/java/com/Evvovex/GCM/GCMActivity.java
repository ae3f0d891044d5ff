package com.Evvovex.GCM;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

public class GCMActivity {

	/**
	 * An empty value means no id has been read yet. GetRegid replaces it with the registrar's
	 * value.
	 */
	static String RegistrationId = "";
	/**
	 * The constructor always overwrites INSTANCE, so instance() returns the most recently built
	 * object.
	 */
	static GCMActivity INSTANCE = null;
	static String SENDERID = "";
	
	public GCMActivity(){
		INSTANCE = this;
	}

	public static GCMActivity instance() {
		if (INSTANCE == null) {
			INSTANCE = new GCMActivity();
		}
		return INSTANCE;
	}
	
	/**
	 * Call this before GetRegid or unregID. SENDERID is static, so every instance shares it.
	 */
	public void Init(String sid)
	{
		SENDERID = sid;
	}

	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
    
	private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            Log.d("HelloWorldActivity",newMessage);
        }
    };
    private Context mReceiverContext = null;
    
	public boolean AreSupportGCM()
	{
		return checkPlayServices();
	}
	
	public void GetRegid()
	{
		//Make sure the device has the proper dependencies.
        checkNotNull(SENDERID, "SENDER_ID");
		
		// The device and manifest are checked before any registration call, so either one failing
		// throws first.
		GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
        GCMRegistrar.checkManifest(UnityPlayer.currentActivity);
        // The receiver logs the broadcasts sent by CommonUtilities.displayMessage; it is registered once per activity.
        if (mReceiverContext != UnityPlayer.currentActivity) {
            UnityPlayer.currentActivity.registerReceiver(mHandleMessageReceiver,
                    new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
            mReceiverContext = UnityPlayer.currentActivity;
        }
        RegistrationId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
        if (RegistrationId.equals("")) {
            // Not registered yet: register with the sender id.
            GCMRegistrar.register(UnityPlayer.currentActivity, SENDERID);
        } else {
        	// Already registered: pass the id on to Unity.
        	UnityPlayer.UnitySendMessage("DcGCMManager", "onGetRegId", RegistrationId);
        }
	}
	
	public void unregID()
	{
		//Make sure the device has the proper dependencies.
        checkNotNull(SENDERID, "SENDER_ID");
		
		GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
        GCMRegistrar.checkManifest(UnityPlayer.currentActivity);
		GCMRegistrar.unregister(UnityPlayer.currentActivity);
	}
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	public boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
	             UnityPlayer.currentActivity,
	             PLAY_SERVICES_RESOLUTION_REQUEST);
	    // No dialog is returned when the services are available.
	    if (errorDialog != null) {
	        errorDialog.show();
	    }
	    
		return resultCode == ConnectionResult.SUCCESS;
	}
	
	private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    String.format("Please set the %1$s constant and recompile the app.", name));
        }
    }
}
