/* Stand-in for the Naver IAP SDK, which no registry serves: the dialogs that ask to install or update the Naver appstore. */
package com.nhn.android.appstore.iap.util;

import android.app.Activity;
import android.app.AlertDialog;

public final class NIAPAlertDialog {

    private NIAPAlertDialog() {
    }

    public static void showAppstoreNotFound(Activity activity) {
        show(activity, "Naver appstore is not installed. Install it to buy items.");
    }

    public static void showAppstoreUpdate(Activity activity) {
        show(activity, "Naver appstore is out of date. Update it to buy items.");
    }

    private static void show(Activity activity, String message) {
        new AlertDialog.Builder(activity).setTitle("Naver appstore").setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
