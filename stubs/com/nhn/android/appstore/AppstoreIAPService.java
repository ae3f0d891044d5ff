/*
 * Stand-in for the Naver appstore app's IAP service, a billing service that is not rebuilt. A test
 * or the example registers it for the bind intent, as the device would bind the app's service.
 * It answers each request from the request itself: product infos for the codes asked; a payment
 * with its payment sequence, then over the callback a cancel, as it answers unpaid, unless a
 * test's own call to payNextWith(key) makes the next payment paid: then a receipt signed with
 * that key. Receipts and licences exist only for the payments it took; an unknown receipt gets
 * the error code ERV050.
 */
package com.nhn.android.appstore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.service.NIAPService;
import com.nhn.android.appstore.iap.service.NIAPServiceCallback;
import com.nhn.android.appstore.iap.util.AppstoreSecurity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppstoreIAPService extends NIAPService.Stub {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, JSONObject> paidReceipts = new LinkedHashMap<>();
    private PrivateKey signingKey;
    private boolean nextPaymentPaid;
    private int lastPaymentSeq;

    /** For a test's own call only: the next payment is paid, and its receipts are signed with signingKey. */
    public synchronized void payNextWith(PrivateKey signingKey) {
        this.signingKey = signingKey;
        nextPaymentPaid = true;
    }

    @Override
    public Bundle sendRequest(Bundle request) {
        return sendRequestWithCallback(request, null);
    }

    @Override
    public synchronized Bundle sendRequestWithCallback(Bundle request, NIAPServiceCallback callback) {
        String requestCode = request.getString(NIAPResult.REQUEST_CODE);
        try {
            switch (NIAPRequestType.getObjFromCode(requestCode)) {
                case REQUEST_PRODUCT_INFOS:
                    JSONArray products = new JSONArray();
                    for (String productCode : request.getStringArrayList("productCodes")) {
                        products.put(new JSONObject().put("productCode", productCode));
                    }
                    return result(requestCode, NIAPResultType.PRODUCT_INFOS_RESULT,
                            new JSONObject().put("products", products), null);
                case REQUEST_PAYMENT:
                case REQUEST_CHANNELING_PAYMENT:
                    return pay(requestCode, request, callback);
                case REQUEST_RECEIPT:
                    JSONObject receipt = paidReceipts.get(request.getString("paymentSeq"));
                    if (receipt == null) {
                        return result(requestCode, NIAPResultType.ERROR_RESULT,
                                new JSONObject().put("code", "ERV050").put("message", "receipt does not exist"), null);
                    }
                    return signed(requestCode, NIAPResultType.RECEIPT_RESULT, new JSONObject().put("receipt", receipt));
                case REQUEST_PRODUCT_LICENSES:
                    List<String> productCodes = request.getStringArrayList("productCodes");
                    JSONArray licenses = new JSONArray();
                    for (JSONObject paid : paidReceipts.values()) {
                        if (productCodes.isEmpty() || productCodes.contains(paid.getString("productCode"))) {
                            licenses.put(paid);
                        }
                    }
                    return signed(requestCode, NIAPResultType.GET_LICENSES_RESULT, new JSONObject().put("licenses", licenses));
                default:
                    return result(requestCode, NIAPResultType.ERROR_RESULT,
                            new JSONObject().put("code", "ERV999").put("message", "request not served"), null);
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Bundle pay(String requestCode, Bundle request, NIAPServiceCallback callback)
            throws JSONException, GeneralSecurityException {
        String paymentSeq = String.valueOf(++lastPaymentSeq);
        JSONObject receipt = new JSONObject().put("paymentSeq", paymentSeq)
                .put("productCode", request.getString("productCode"))
                .put("paymentPrice", request.getInt("paymentPrice"))
                .put("extra", request.getString("extra"));
        Bundle outcome;
        if (nextPaymentPaid) {
            nextPaymentPaid = false;
            paidReceipts.put(paymentSeq, receipt);
            outcome = signed(requestCode, NIAPResultType.PAYMENT_SUCCESS_RESULT, new JSONObject().put("receipt", receipt));
        } else {
            outcome = result(requestCode, NIAPResultType.PAYMENT_CANCEL_RESULT, new JSONObject().put("paymentSeq", paymentSeq), null);
        }
        // The buyer's answer comes after the app has taken the payment sequence: once the calling
        // thread, which handles this method's result, has ended.
        Thread caller = Thread.currentThread();
        new Thread(() -> {
            try {
                caller.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mainHandler.post(() -> {
                try {
                    callback.onReceiveResult(outcome);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }).start();
        return result(requestCode, NIAPResultType.PAYMENT_SEQ_RESULT, new JSONObject().put("paymentSeq", paymentSeq), null);
    }

    /** A result whose extra carries the signature of its text, "" while no key is given. */
    private Bundle signed(String requestCode, NIAPResultType resultType, JSONObject result)
            throws JSONException, GeneralSecurityException {
        String signature = "";
        if (signingKey != null) {
            Signature signer = Signature.getInstance(AppstoreSecurity.SIGNATURE_ALGORITHM);
            signer.initSign(signingKey);
            signer.update(result.toString().getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(signer.sign());
        }
        return result(requestCode, resultType, result, new JSONObject().put("signature", signature));
    }

    private static Bundle result(String requestCode, NIAPResultType resultType, JSONObject result, JSONObject extra) {
        Bundle bundle = new Bundle();
        bundle.putString(NIAPResult.REQUEST_CODE, requestCode);
        bundle.putString(NIAPResult.RESULT_CODE, resultType.getCode());
        bundle.putString(NIAPResult.RESULT, result.toString());
        bundle.putString(NIAPResult.EXTRA, extra == null ? null : extra.toString());
        return bundle;
    }
}
