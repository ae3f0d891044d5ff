/* Stand-in for the Naver IAP SDK, which no registry serves: the state of a purchase stored on the device. */
package com.nhn.android.appstore.iap.payment.support;

public enum PurchaseStatus {
    PROCESSING,
    COMPLETE
}
