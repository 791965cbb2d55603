// Stand-in for Baidu's cloud-phone service com.baidu.cloud.service (outside code, present only inside a Baidu
// cloud phone): the AIDL listener through which the CloudGaming service sends data back to the app.
package com.baidu.cloud.service;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {

    void onCloudAppRecvData(byte[] selfDefineData) throws RemoteException;

    abstract class a extends Binder implements b {
    }
}
