/* Stand-in for the Naver IAP SDK, which no registry serves: the kinds of result that the appstore's IAP service answers with. */
package com.nhn.android.appstore.iap.code;

public enum NIAPResultType {
    PRODUCT_INFOS_RESULT,
    PAYMENT_SEQ_RESULT,
    PAYMENT_INTENT_RESULT,
    PAYMENT_SUCCESS_RESULT,
    PAYMENT_CANCEL_RESULT,
    RECEIPT_RESULT,
    GET_LICENSES_RESULT,
    APPSTORE_LOGGEDIN_RESULT,
    USE_ONLY_CALLBACK,
    ERROR_RESULT;

    public String getCode() {
        return name();
    }

    /** @return the type with that code, or null for none. */
    public static NIAPResultType getObjFromCode(String code) {
        for (NIAPResultType type : values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }
}
