/* Stand-in for the Naver IAP SDK, which no registry serves: a purchase as stored on the device. */
package com.nhn.android.appstore.iap.payment.support;

public class StoredLocalPurchase {

    private final PurchaseStatus status;
    private final String purchaseResult;
    private final String signature;

    StoredLocalPurchase(PurchaseStatus status, String purchaseResult, String signature) {
        this.status = status;
        this.purchaseResult = purchaseResult;
        this.signature = signature;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public String getPurchaseResult() {
        return purchaseResult;
    }

    public String getSignature() {
        return signature;
    }
}
