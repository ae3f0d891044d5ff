/* Stand-in for the Naver IAP SDK, which no registry serves: what runs on the answer whether the appstore is logged in. */
package com.nhn.android.appstore.iap.payment.listener;

public interface AppstoreLoginListener extends PostProcessListener {
}
