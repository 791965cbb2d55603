/*
 * Shows a short toast with a fixed text on the main activity; ResponseHandler posts it to the main
 * thread after server errors 500 or 99995.
 */
package com.calvevia.sdk.login;

import android.widget.Toast;

import com.calvevia.sdk.ChannelSdk;

final class BusyToastRunnable implements Runnable{

    final ResponseHandler handler;
    
    BusyToastRunnable(ResponseHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        android.widget.Toast.makeText(ChannelSdk.getInstance().getMainActivity(), "\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show(); 
    }
}
