/* Stand-in for the Naver IAP SDK, which no registry serves: a completed purchase with its signed result. */
package com.nhn.android.appstore.iap.payment.support;

public class PurchasedItem {

    private final String paymentSeq;
    private final String signature;
    private final String purchaseResult;
    private boolean markedToRemove;

    public PurchasedItem(String paymentSeq, String signature, String purchaseResult) {
        this.paymentSeq = paymentSeq;
        this.signature = signature;
        this.purchaseResult = purchaseResult;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseResult() {
        return purchaseResult;
    }

    public boolean isMarkedToRemove() {
        return markedToRemove;
    }
}
