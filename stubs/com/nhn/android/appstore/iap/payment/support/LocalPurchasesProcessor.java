/*
 * Stand-in for the Naver IAP SDK, which no registry serves: keeps each purchase, by its payment sequence,
 * with its status, result and signature in SharedPreferences.
 */
package com.nhn.android.appstore.iap.payment.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPurchasesProcessor {

    private final SharedPreferences purchases;
    private String latestPaymentSeq;

    public LocalPurchasesProcessor(Context context) {
        purchases = context.getSharedPreferences("NIAPLocalPurchases", Context.MODE_PRIVATE);
    }

    public synchronized void saveNewPurchase(String paymentSeq) {
        latestPaymentSeq = paymentSeq;
        save(paymentSeq, PurchaseStatus.PROCESSING, "", "");
    }

    public void savePurchaseWhenCompleted(String paymentSeq, String purchaseResult, String signature) {
        save(paymentSeq, PurchaseStatus.COMPLETE, purchaseResult, signature);
    }

    public synchronized void cancelLatestPurchase() {
        if (latestPaymentSeq != null) {
            removePurchase(latestPaymentSeq);
            latestPaymentSeq = null;
        }
    }

    /** @return each stored purchase's JSON text by its payment sequence. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getAllPurchases() {
        return (Map<String, String>) purchases.getAll();
    }

    public StoredLocalPurchase getPurchase(String paymentSeq) {
        try {
            JSONObject purchase = new JSONObject(purchases.getString(paymentSeq, null));
            return new StoredLocalPurchase(PurchaseStatus.valueOf(purchase.getString("status")),
                    purchase.getString("purchaseResult"), purchase.getString("signature"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void removePurchase(String paymentSeq) {
        purchases.edit().remove(paymentSeq).apply();
    }

    private void save(String paymentSeq, PurchaseStatus status, String purchaseResult, String signature) {
        try {
            purchases.edit().putString(paymentSeq, new JSONObject().put("status", status.name())
                    .put("purchaseResult", purchaseResult).put("signature", signature).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
