/* Stand-in for the Naver IAP SDK, which no registry serves: the binder interface through which the IAP service answers later. */
package com.nhn.android.appstore.iap.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface NIAPServiceCallback extends IInterface {

    void onReceiveResult(Bundle resultBundle) throws RemoteException;

    abstract class Stub extends Binder implements NIAPServiceCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
