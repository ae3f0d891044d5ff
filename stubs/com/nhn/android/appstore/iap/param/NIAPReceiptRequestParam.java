/* Stand-in for the Naver IAP SDK, which no registry serves: the request for the receipt of a payment sequence. */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPReceiptRequestParam extends NIAPRequestParam {

    public NIAPReceiptRequestParam(String iapKey) {
        super(NIAPRequestType.REQUEST_RECEIPT, "iapKey", "paymentSeq");
        put("iapKey", iapKey);
    }
}
