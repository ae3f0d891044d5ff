/*
 * Drives the plug-in's push class and its two store classes as the Unity side would, inside one
 * Robolectric test, and prints each Unity message, toast and dialog through Host.out. Host.start
 * must come first, since it builds the activity the plug-in uses and zeroes Host's counters. Work
 * the plug-in queues runs only when a Host call drains the main thread. So each request is
 * followed by runMainThread, answerGcm or an await for the callback it should produce, before the
 * next request goes out.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.Evvovex.GCM.GCMActivity;
import com.lorralor.GuardianOfDragon.Host;
import com.nhn.android.appstore.iap.sample.PaymentActivity;
import com.skplanet.iap.unity.TStoreActivity;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plug-in's start: does Unity's part under Robolectric and prints what the plug-in sends back.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Host prints nothing while out is null, so this must be set before the first main-thread
        // run for the whole trace to appear.
        Host.out = System.out;
        Host.start();
        // GetRegid throws IllegalStateException when this package is missing, as
        // GCMActivityTest.errorPaths shows.
        Host.install("com.google.android.gsf", 1);
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("== push (DcGCMManager)");
        GCMActivity gcm = GCMActivity.instance();
        gcm.Init("517329846210");
        System.out.println("AreSupportGCM() = " + gcm.AreSupportGCM());
        // Only sends REGISTER; answerGcm replies with reg- plus the sender id, so the second
        // GetRegid answers from the stored id.
        gcm.GetRegid();
        Host.answerGcm();
        gcm.GetRegid();
        Host.runMainThread();
        gcm.unregID();
        Host.answerGcm();
        System.out.println("stored registration id after unregID: \""
                + com.google.android.gcm.GCMRegistrar.getRegistrationId(app) + "\"");

        System.out.println("== T store (TStoreManager)");
        TStoreActivity tstore = TStoreActivity.instance();
        tstore.Init("OA00679020", true);
        Host.runMainThread();
        System.out.println("PaymentRequest = " + tstore.PaymentRequest("0910024112"));
        Host.runMainThread();
        System.out.println("CommandRequest = " + tstore.CommandRequest("0910024112", "request_product_info", 0));
        Host.runMainThread();

        System.out.println("== Naver appstore (NStoreManager)");
        Host.installAppstore();
        String publicKey = Base64.getEncoder().encodeToString(
                java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        PaymentActivity.instance();
        PaymentActivity nstore = PaymentActivity.getInstance();
        nstore.Init("NSTORE_APP_7", "IAP_KEY_7", publicKey);
        nstore.RequestProductInfos(new String[] {"dragon_egg", "gold_pack"});
        Host.await("onReceivedProductInfos");
        // No payNextWith is called here, so this payment ends canceled and the receipt request for
        // sequence 1 ends in onError.
        nstore.RequestPayment("dragon_egg", 3300, "first egg");
        Host.await("onPaymentCanceled");
        nstore.RequestReceipt("1");
        Host.await("onError");
        nstore.RequestAllProductLicenses();
        Host.await("onReceivedLicenses");
        nstore.RequestProductLicenses(new String[] {"dragon_egg"});
        Host.await("onReceivedLicenses");
        nstore.RequestProductLicensesHistory();
        Host.await("onReceivedLicenses");
        nstore.GetLocalStoredPurchases();
        Host.await("onGetLocalStoredPurchases");
    }
}
