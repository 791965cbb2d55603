/*
 * Broadcast receiver that passes every broadcast it gets to HeartBeatMgrApiProxy.process, whatever
 * its action or extras.
 */
package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbedex.services.bridge.HeartBeatMgrApiProxy;
import com.obbedex.services.external.hex.AppContextHolder;

public class HeartBeatReceiver extends BroadcastReceiver {

  /**
   * Built from the context held by AppContextHolder, not from the context passed to onReceive.
   */
  private final HeartBeatMgrApiProxy heartBeatProxy = new HeartBeatMgrApiProxy(AppContextHolder.getInstance());

  @Override
  public void onReceive(Context context, Intent intent) {
    heartBeatProxy.process();
  }
}
