/* Stand-in for the Naver IAP SDK, which no registry serves: reads one value out of a JSON text. */
package com.nhn.android.appstore.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class SimpleJsonParser {

    private SimpleJsonParser() {
    }

    /** @return the value under key, as text (an object or array as its JSON); "" where there is none. */
    public static String getStringValueFromJsonText(String jsonText, String key) {
        if (jsonText == null) {
            return "";
        }
        try {
            return new JSONObject(jsonText).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
