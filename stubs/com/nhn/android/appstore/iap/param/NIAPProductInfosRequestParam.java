/* Stand-in for the Naver IAP SDK, which no registry serves: the request for product infos. */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPProductInfosRequestParam extends NIAPRequestParam {

    public NIAPProductInfosRequestParam(String iapKey, String appCode) {
        super(NIAPRequestType.REQUEST_PRODUCT_INFOS, "iapKey", "appCode", "productCodes");
        put("iapKey", iapKey);
        put("appCode", appCode);
    }
}
