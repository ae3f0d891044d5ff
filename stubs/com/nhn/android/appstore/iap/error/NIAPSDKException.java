/* Stand-in for the Naver IAP SDK, which no registry serves: the checked exception for an error that the SDK finds. */
package com.nhn.android.appstore.iap.error;

public class NIAPSDKException extends Exception {

    private final NIAPSDKErrorType errorType;

    public NIAPSDKException(NIAPSDKErrorType errorType) {
        super(errorType.getDesc());
        this.errorType = errorType;
    }

    public NIAPSDKErrorType getErrorType() {
        return errorType;
    }
}
