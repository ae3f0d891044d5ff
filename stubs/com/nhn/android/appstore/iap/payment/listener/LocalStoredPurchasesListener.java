/* Stand-in for the Naver IAP SDK, which no registry serves: the answer to a look at the purchases stored on the device. */
package com.nhn.android.appstore.iap.payment.listener;

import com.nhn.android.appstore.iap.payment.support.PurchasedItem;

import java.util.List;

public interface LocalStoredPurchasesListener {

    void onRetrivePurchasedItem(List<PurchasedItem> purchasedItemList);

    void onError(String code, String message);
}
