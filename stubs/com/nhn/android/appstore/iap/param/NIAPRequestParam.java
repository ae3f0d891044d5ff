/*
 * Stand-in for the Naver IAP SDK, which no registry serves: a request to the appstore's IAP service, a Bundle
 * holding REQUEST_CODE and the values put.
 */
package com.nhn.android.appstore.iap.param;

import android.os.Bundle;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

import java.util.ArrayList;
import java.util.List;

public abstract class NIAPRequestParam {

    private final Bundle bundle = new Bundle();
    private final String[] requiredKeys;

    protected NIAPRequestParam(NIAPRequestType requestType, String... requiredKeys) {
        bundle.putString("REQUEST_CODE", requestType.getCode());
        this.requiredKeys = requiredKeys;
    }

    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof ArrayList) {
            bundle.putStringArrayList(key, (ArrayList<String>) value);
        } else {
            bundle.putString(key, (String) value);
        }
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** @return whether a required value is missing or empty. */
    public boolean isNotValidParams() {
        for (String key : requiredKeys) {
            Object value = bundle.get(key);
            if (value == null || value.toString().isEmpty() || value instanceof List && ((List<?>) value).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
