/* Stand-in for the Naver IAP SDK, which no registry serves: the request for product licences; no codes asks for all. */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPProductLicensesRequestParam extends NIAPRequestParam {

    public NIAPProductLicensesRequestParam(String iapKey, String appCode) {
        super(NIAPRequestType.REQUEST_PRODUCT_LICENSES, "iapKey", "appCode");
        put("iapKey", iapKey);
        put("appCode", appCode);
    }
}
