/*
 * Checks GCMActivity's push calls against the GCM library classes and Host. Host.answerGcm replies
 * to whatever service intent GetRegid or unregID started, and Host.deliverGcm routes a broadcast
 * through the receiver to GCMIntentService. Each test starts from setUp's fresh activity, the
 * framework package installed and sender id 1234, so the id Host answers with is always reg-1234.
 * Assertions read Robolectric's queue of started services, its logs and the id kept in
 * SharedPreferences.
 */
package com.Evvovex.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.lorralor.GuardianOfDragon.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GCMActivity gcm;

    @Before
    public void setUp() {
        Host.start();
        Host.install("com.google.android.gsf", 1);
        gcm = GCMActivity.instance();
        gcm.Init("1234");
    }

    @Test
    public void areSupportGcmShowsGooglesDialogWhereServicesAreUnusable() {
        assertFalse(gcm.AreSupportGCM());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void getRegidRegistersWithTheSenderIdThenAnswersFromTheStoredId() {
        gcm.GetRegid();
        // peek leaves the intent queued, so answerGcm can still take it next.
        Intent register = shadowOf(app).peekNextStartedService();
        assertEquals("1234", register.getStringExtra("sender"));
        assertEquals("com.google.android.gsf", register.getPackage());
        Host.answerGcm();
        assertEquals("DcGCMManager.onGetRegId: reg-1234", Host.await("onGetRegId"));

        // The second call must start no service: the stored id goes to Unity straight away, and
        // the queue stays empty.
        gcm.GetRegid();
        assertEquals("DcGCMManager.onGetRegId: reg-1234", Host.await("onGetRegId"));
        assertEquals(null, shadowOf(app).peekNextStartedService());
    }

    @Test
    public void unregIdClearsTheStoredIdSoThatGetRegidRegistersAnew() {
        gcm.GetRegid();
        Host.answerGcm();
        gcm.unregID();
        // For an UNREGISTER intent answerGcm answers with an unregistered extra, which makes the
        // base service store an empty id.
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).peekNextStartedService().getAction());
        Host.answerGcm();
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        gcm.GetRegid();
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).peekNextStartedService().getAction());
    }

    @Test
    public void pushMessageReachesTheReceiverThatGetRegidRegistered() {
        gcm.GetRegid();
        Host.answerGcm();
        Host.deliverGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "dragon awakes"));
        assertEquals("dragon awakes", ShadowLog.getLogsForTag("HelloWorldActivity").get(0).msg);
    }

    @Test
    public void errorPaths() {
        // With the framework package gone, GetRegid must throw before any intent is sent.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gsf");
        assertThrows(IllegalStateException.class, gcm::GetRegid);

        Host.install("com.google.android.gsf", 1);
        gcm.Init(null);
        NullPointerException missingSender = assertThrows(NullPointerException.class, gcm::GetRegid);
        assertTrue(missingSender.getMessage().contains("SENDER_ID"));

        gcm.Init("1234");
        gcm.GetRegid();
        // Takes the REGISTER intent off the queue, because deliverGcm then takes the next started
        // service, which has to be the one its broadcast starts.
        shadowOf(app).getNextStartedService();
        // An error extra is checked before the other extras, so only onError runs: it logs, stores
        // no id and sends nothing to Unity.
        Host.deliverGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("Registration error: SERVICE_NOT_AVAILABLE", ShadowLog.getLogsForTag(CommonUtilities.TAG).get(0).msg);
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        assertTrue(Host.unityMessages().isEmpty());
    }
}
