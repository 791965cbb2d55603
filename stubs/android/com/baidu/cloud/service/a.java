// Stand-in for Baidu's cloud-phone service com.baidu.cloud.service (outside code, present only inside a Baidu
// cloud phone): the AIDL interface of its CloudGaming service. Here no such service exists, so binding fails
// and nothing is ever sent; a_2.a only gives back an interface the binder itself carries.
package com.baidu.cloud.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    /** sends the bytes to the cloud phone, returns the count sent */
    int a(byte[] data) throws RemoteException;

    /** sets the listener for the bytes the cloud phone sends back */
    void a(b listener) throws RemoteException;

    class a_2 {
        public static a a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.baidu.cloud.service.a");
            return local instanceof a ? (a) local : null;
        }
    }
}
