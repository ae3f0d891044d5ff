/* Stand-in for the Naver IAP SDK, which no registry serves: the request for a channelling payment. */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPChannelingPaymentRequestParam extends NIAPRequestParam {

    public NIAPChannelingPaymentRequestParam(String iapKey, String appCode) {
        super(NIAPRequestType.REQUEST_CHANNELING_PAYMENT, "iapKey", "appCode", "productCode", "paymentPrice", "memberNo");
        put("iapKey", iapKey);
        put("appCode", appCode);
    }
}
