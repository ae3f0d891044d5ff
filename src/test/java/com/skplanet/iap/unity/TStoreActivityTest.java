/*
 * Tests TStoreActivity's calls into IapPlugin and what reaches the Unity object TStoreManager.
 * setUp starts Host and calls Init with true, so each test begins with a development initComplete
 * queued. PaymentRequest and CommandRequest return 0 once sent. Their outcomes arrive later, as
 * Unity messages or a toast, read through Host.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorralor.GuardianOfDragon.Host;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dodo.IapPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TStoreActivityTest {

    private TStoreActivity store;

    @Before
    public void setUp() {
        Host.start();
        store = TStoreActivity.instance();
        store.Init("OA00012345", true);
    }

    @Test
    public void initTakesTheModeThatTestAsksFor() {
        assertEquals("TStoreManager.initComplete: development", Host.await("initComplete"));
        // Init may run again; false gives release and a second initComplete, which await finds
        // because it skips the one already returned.
        store.Init("OA00012345", false);
        assertEquals("TStoreManager.initComplete: release", Host.await("initComplete"));
    }

    @Test
    public void unpaidPaymentShowsTheFailureToast() {
        // Without payNextPayment the purchase fails with a toast, and Unity gets only the
        // initComplete from setUp.
        assertEquals(0, store.PaymentRequest("0910012345"));
        Host.runMainThread();
        assertEquals("Failed to request to purchase a item", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.unityMessages().size());
    }

    @Test
    public void paidPaymentReachesUnityAsPurchaseSuccess() {
        IapPlugin.payNextPayment();
        assertEquals(0, store.PaymentRequest("0910012345"));
        String success = Host.await("purchaseSuccess");
        assertTrue(success.contains("\"code\":\"0000\"") && success.contains("0910012345"));
    }

    @Test
    public void commandAnswerReachesUnity() {
        assertEquals(0, store.CommandRequest("0910012345", "request_purchase_history", 0));
        String answer = Host.await("commandComplete");
        assertTrue(answer.contains("request_purchase_history") && answer.contains("0910012345"));
    }

    @Test
    public void commandWithoutMethodGetsTheStoresError() {
        assertEquals(0, store.CommandRequest("0910012345", "", 0));
        // With an empty method the store's error comes back through purchaseComplete, not
        // commandComplete.
        assertTrue(Host.await("purchaseComplete").contains("onError() identifier:"));
    }

    @Test
    public void converterTellsResponsesFromOtherTexts() {
        // Text without a result object gives null, not an exception; with one, only the code is
        // kept.
        assertNull(ConverterFactory.getConverter().fromJson("{\"status\":0}"));
        assertEquals("9100", ConverterFactory.getConverter().fromJson("{\"result\":{\"code\":\"9100\"}}").result.code);
        assertEquals("VerifyReceipt [status=9, detail=1000]",
                ConverterFactory.getConverter().fromJson2VerifyReceipt("{\"status\":9,\"detail\":\"1000\"}").toString());
    }
}
