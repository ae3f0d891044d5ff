/* Stand-in for the Naver IAP SDK, which no registry serves: the callbacks for each kind of result. */
package com.nhn.android.appstore.iap.payment;

import com.nhn.android.appstore.iap.result.NIAPResult;

public interface NIAPEventListener {

    void onReceivedProductInfos(NIAPResult result);

    void onReceivedPaymentSeq(NIAPResult result);

    void onPaymentCompleted(NIAPResult result);

    void onPaymentCanceled(NIAPResult result);

    void onReceivedReceipt(NIAPResult result);

    void onReceivedLicenses(NIAPResult result);

    void onError(NIAPResult result);
}
