/*
 * Stand-in for the Naver IAP SDK, which no registry serves: a result of the appstore's IAP service, read
 * from its Bundle: the request and result types, the result JSON and the extra JSON.
 */
package com.nhn.android.appstore.iap.result;

import android.os.Bundle;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.code.NIAPResultType;
import com.nhn.android.appstore.iap.error.NIAPSDKErrorType;
import com.nhn.android.appstore.iap.error.NIAPSDKException;
import com.nhn.android.appstore.iap.util.SimpleJsonParser;

public class NIAPResult {

    /** The keys of a result Bundle. */
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String RESULT_CODE = "RESULT_CODE";
    public static final String RESULT = "RESULT";
    public static final String EXTRA = "EXTRA";

    private final NIAPRequestType requestType;
    private final NIAPResultType resultType;
    private final String result;
    private final String extraValue;

    public NIAPResult(Bundle resultBundle) throws NIAPSDKException {
        if (resultBundle == null) {
            throw new NIAPSDKException(NIAPSDKErrorType.NOT_VALID_RESPONSE);
        }
        requestType = NIAPRequestType.getObjFromCode(resultBundle.getString(REQUEST_CODE));
        resultType = NIAPResultType.getObjFromCode(resultBundle.getString(RESULT_CODE));
        result = resultBundle.getString(RESULT);
        extraValue = resultBundle.getString(EXTRA);
        if (requestType == null || resultType == null || result == null) {
            throw new NIAPSDKException(NIAPSDKErrorType.NOT_VALID_RESPONSE);
        }
    }

    private NIAPResult(NIAPRequestType requestType, NIAPResultType resultType, String result, String extraValue) {
        this.requestType = requestType;
        this.resultType = resultType;
        this.result = result;
        this.extraValue = extraValue;
    }

    public static NIAPResult error(NIAPRequestType requestType, String errorJson) {
        return new NIAPResult(requestType, NIAPResultType.ERROR_RESULT, errorJson, null);
    }

    public NIAPRequestType getRequestType() {
        return requestType;
    }

    public NIAPResultType getResultType() {
        return resultType;
    }

    public String getResult() {
        return result;
    }

    public String getExtraValue() {
        return extraValue;
    }

    /** @return the value under key in the result JSON, as text; "" where there is none. */
    public String getValueFromJsonResult(String key) {
        return SimpleJsonParser.getStringValueFromJsonText(result, key);
    }
}
