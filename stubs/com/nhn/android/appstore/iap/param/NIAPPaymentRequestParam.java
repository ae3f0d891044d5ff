/* Stand-in for the Naver IAP SDK, which no registry serves: the request for a payment. */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPPaymentRequestParam extends NIAPRequestParam {

    public NIAPPaymentRequestParam(String iapKey, String appCode) {
        super(NIAPRequestType.REQUEST_PAYMENT, "iapKey", "appCode", "productCode", "paymentPrice");
        put("iapKey", iapKey);
        put("appCode", appCode);
    }
}
