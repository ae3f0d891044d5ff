/* Stand-in for the Naver IAP SDK, which no registry serves: what runs on a request's result text. */
package com.nhn.android.appstore.iap.payment.listener;

public interface PostProcessListener {

    void doProcess(String result);
}
