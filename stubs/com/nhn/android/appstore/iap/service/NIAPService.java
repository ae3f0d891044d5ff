/*
 * Stand-in for the Naver IAP SDK, which no registry serves: the binder interface of the appstore's IAP
 * service. Its Stub serves callers in the same process, as the stand-in service does.
 */
package com.nhn.android.appstore.iap.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface NIAPService extends IInterface {

    Bundle sendRequest(Bundle request) throws RemoteException;

    Bundle sendRequestWithCallback(Bundle request, NIAPServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements NIAPService {

        private static final String DESCRIPTOR = "com.nhn.android.appstore.iap.service.NIAPService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NIAPService asInterface(IBinder binder) {
            return binder == null ? null : (NIAPService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
