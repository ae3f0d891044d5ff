/* Stand-in for the Naver IAP SDK, which no registry serves: whether the Naver appstore app is installed and new enough. */
package com.nhn.android.appstore.iap.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppstorePackageChecker {

    public static final String APPSTORE_PACKAGE = "com.nhn.android.appstore";

    /** The oldest appstore version whose IAP service this SDK talks to. */
    public static final int MIN_VERSION_CODE = 300;

    private AppstorePackageChecker() {
    }

    public static boolean isAppStoreInstalled(Context context) {
        return packageInfo(context) != null;
    }

    public static boolean needAppstoreUpdate(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionCode < MIN_VERSION_CODE;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(APPSTORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
