/*
 * Tests PaymentActivity's store calls end to end against the AppstoreIAPService that Host binds.
 * setUp builds a fresh activity, binds a fresh service, makes a new RSA key pair and clears
 * PaymentActivity.INSTANCE, and tearDown calls onDestroy. init passes the public key
 * Base64-encoded, and pay makes the next payment paid and signed with the private key, so
 * signatures check out. Assertions match NStoreManager messages read through Host, whose parts are
 * joined by D.
 */
package com.nhn.android.appstore.iap.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorralor.GuardianOfDragon.Host;
import com.nhn.android.appstore.AppstoreIAPService;
import com.nhn.android.appstore.iap.payment.support.LocalPurchasesProcessor;
import com.nhn.android.appstore.iap.util.AppstorePackageChecker;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Each asserted NStoreManager message puts this after the request code, after the result type
     * and after the result text.
     */
    private static final String D = "(*^o^*)";

    private Activity activity;
    private AppstoreIAPService appstore;
    private KeyPair keys;
    private PaymentActivity store;

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
        appstore = Host.installAppstore();
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PaymentActivity.INSTANCE = null;
        PaymentActivity.instance();
        store = PaymentActivity.getInstance();
    }

    @After
    public void tearDown() {
        store.onDestroy();
    }

    private void init() {
        store.Init("APP01", "IAPKEY01", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    private String pay() {
        // Must come before RequestPayment: the service reads and clears its paid flag when the
        // payment arrives, so only this one payment is paid.
        appstore.payNextWith(keys.getPrivate());
        store.RequestPayment("gem100", 1200, "for the dragon");
        // The payment sequence comes back first and the completion only later through the
        // callback, so the awaits must keep this order.
        Host.await("onReceivedPaymentSeq");
        return Host.await("onPaymentCompleted");
    }

    @Test
    public void initBindsTheServiceAndARequestSentBeforeWaitsForIt() {
        init();
        // Sent before the binding is done; the test expects it held and answered after
        // onInitCompleted.
        store.RequestProductInfos(new String[] {"gem100", "sword"});
        assertEquals("NStoreManager.onInitCompleted: Success", Host.await("onInitCompleted"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("NStoreManager.onReceivedProductInfos: REQUEST_PRODUCT_INFOS" + D + "PRODUCT_INFOS_RESULT" + D
                + "{\"products\":[{\"productCode\":\"gem100\"},{\"productCode\":\"sword\"}]}" + D,
                Host.await("onReceivedProductInfos"));
    }

    @Test
    public void unpaidPaymentIsCanceledAndLeavesNoStoredPurchase() {
        init();
        // No payNextWith, so the callback later brings PAYMENT_CANCEL_RESULT for paymentSeq 1 and
        // nothing is saved locally.
        store.RequestPayment("gem100", 1200, "");
        assertTrue(Host.await("onReceivedPaymentSeq").contains("{\"paymentSeq\":\"1\"}"));
        assertTrue(Host.await("onPaymentCanceled").contains("PAYMENT_CANCEL_RESULT"));
        assertTrue(new LocalPurchasesProcessor(activity).getAllPurchases().isEmpty());
    }

    @Test
    public void paidPaymentCompletesWithAVerifiedReceiptThatIsStored() {
        init();
        assertTrue(pay().contains("PAYMENT_SUCCESS_RESULT" + D + "{\"receipt\":{\"paymentSeq\":\"1\",\"productCode\":\"gem100\""));
        assertTrue(new LocalPurchasesProcessor(activity).getAllPurchases().get("1").contains("COMPLETE"));
    }

    @Test
    public void receiptOfAPaidPayment() {
        init();
        pay();
        store.RequestReceipt("1");
        assertTrue(Host.await("onReceivedReceipt").contains("RECEIPT_RESULT" + D + "{\"receipt\":{\"paymentSeq\":\"1\""));
    }

    @Test
    public void licencesOfPaidPaymentsWithTheirSignatureChecked() {
        init();
        pay();
        store.RequestProductLicenses(new String[] {"gem100"});
        assertTrue(Host.await("onReceivedLicenses").contains("\"licenses\":[{\"paymentSeq\":\"1\""));
        store.RequestAllProductLicenses();
        Host.await("onReceivedLicenses");
        store.RequestProductLicensesHistory();
        Host.await("onReceivedLicenses");
        // One more run so the toast from the last licence check is shown before it is read.
        Host.runMainThread();
        assertEquals("signature verifying success", ShadowToast.getTextOfLatestToast());

        store.RequestProductLicenses(new String[] {"sword"});
        assertTrue(Host.await("onReceivedLicenses").contains("{\"licenses\":[]}"));
    }

    @Test
    public void storedPurchasesListsTheCompletedOnes() {
        init();
        pay();
        store.GetLocalStoredPurchases();
        // The stored-purchase toasts come over several main-thread tasks, so this polls up to ten
        // seconds for the last one before checking the count toast.
        long end = System.currentTimeMillis() + 10_000;
        while (!ShadowToast.showedToast("payment sequence : 1, signing success : true")
                && System.currentTimeMillis() < end) {
            Host.runMainThread();
        }
        assertTrue(ShadowToast.showedToast("total count : 1"));
        assertTrue(ShadowToast.showedToast("payment sequence : 1, signing success : true"));
    }

    @Test
    public void errorPaths() {
        store.RequestProductInfos(new String[] {"gem100"});
        assertTrue(Host.await("onError").contains("\"code\":\"ERS001\""));

        init();
        store.RequestPayment("", 1200, "");
        assertTrue(Host.await("onError").contains("\"code\":\"ERS002\""));

        // The second payment, sent while the first is pending, gets ERS004; the first still ends
        // canceled later through the callback.
        store.RequestPayment("gem100", 1200, "");
        store.RequestPayment("gem100", 1200, "");
        assertTrue(Host.await("onError").startsWith("NStoreManager.onError: REQUEST_PAYMENT" + D + "ERROR_RESULT" + D + "{\"code\":\"ERS004\""));
        Host.await("onPaymentCanceled");

        // The service holds no receipt for sequence 77, so it answers ERV050.
        store.RequestReceipt("77");
        assertTrue(Host.await("onError").contains("REQUEST_RECEIPT" + D + "ERROR_RESULT" + D + "{\"code\":\"ERV050\""));

        LocalPurchasesProcessor purchases = new LocalPurchasesProcessor(activity);
        // A purchase saved locally with no receipt at the service is expected to be dropped: none
        // is reported and key 77 is gone afterwards.
        purchases.saveNewPurchase("77");
        store.GetLocalStoredPurchases();
        assertEquals("NStoreManager.onGetLocalStoredPurchasesSuccess: there is no stored purchase details in local storage",
                Host.await("onGetLocalStoredPurchases"));
        assertFalse(purchases.getAllPurchases().containsKey("77"));
    }

    @Test
    public void oldOrMissingAppstoreShowsTheDialogAndRequestsGoNowhere() {
        // Replaces the installed version with one below MIN_VERSION_CODE; Init must show the
        // dialog, and the request adds nothing, leaving exactly one Unity message.
        Host.install("com.nhn.android.appstore", AppstorePackageChecker.MIN_VERSION_CODE - 1);
        init();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        store.RequestProductInfos(new String[] {"gem100"});
        Host.runMainThread();
        assertEquals(1, Host.unityMessages().size());

        shadowOf(activity.getPackageManager()).removePackage("com.nhn.android.appstore");
        ShadowAlertDialog.reset();
        init();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
