/* Stand-in for the Naver IAP SDK, which no registry serves: the errors that the SDK itself finds. */
package com.nhn.android.appstore.iap.error;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public enum NIAPSDKErrorType {
    NOT_READY("ERS001", "the SDK is not initialized"),
    NOT_VALID_PARAM("ERS002", "a required request parameter is missing or empty"),
    NOT_VALID_RESPONSE("ERS003", "the appstore's answer is not valid"),
    PROCESSING("ERS004", "a payment is already in process"),
    REMOTE("ERS005", "the appstore's IAP service could not be called"),
    UNKNOWN("ERS999", "unknown error");

    private final String code;
    private final String desc;

    NIAPSDKErrorType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The error as the appstore's error results carry it: {"code":…,"message":…}. */
    public String toJSONString() {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", desc);
        return new JSONObject(error).toString();
    }
}
