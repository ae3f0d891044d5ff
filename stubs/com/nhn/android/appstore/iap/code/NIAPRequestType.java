/* Stand-in for the Naver IAP SDK, which no registry serves: the kinds of request sent to the appstore's IAP service. */
package com.nhn.android.appstore.iap.code;

public enum NIAPRequestType {
    REQUEST_PRODUCT_INFOS("product infos"),
    REQUEST_PAYMENT("payment"),
    REQUEST_CHANNELING_PAYMENT("channeling payment"),
    REQUEST_RECEIPT("receipt"),
    REQUEST_PRODUCT_LICENSES("product licenses"),
    REQUEST_APPSTORE_LOGGEDIN("appstore logged in");

    private final String desc;

    NIAPRequestType(String desc) {
        this.desc = desc;
    }

    public String getCode() {
        return name();
    }

    public String getDesc() {
        return desc;
    }

    /** @return the type with that code, or null for none. */
    public static NIAPRequestType getObjFromCode(String code) {
        for (NIAPRequestType type : values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }
}
