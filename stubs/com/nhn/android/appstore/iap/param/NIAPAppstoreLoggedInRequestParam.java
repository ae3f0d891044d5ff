/* Stand-in for the Naver IAP SDK, which no registry serves: the request whether the appstore is logged in. */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPAppstoreLoggedInRequestParam extends NIAPRequestParam {

    public NIAPAppstoreLoggedInRequestParam(String iapKey, String appCode) {
        super(NIAPRequestType.REQUEST_APPSTORE_LOGGEDIN, "iapKey", "appCode");
        put("iapKey", iapKey);
        put("appCode", appCode);
    }
}
