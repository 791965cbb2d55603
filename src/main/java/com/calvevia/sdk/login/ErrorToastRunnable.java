/*
 * Shows the server's message as a short toast on the main activity; ResponseHandler posts it to
 * the main thread for failure codes 155001 and 155003.
 */
package com.calvevia.sdk.login;

import android.widget.Toast;

import com.calvevia.sdk.ChannelSdk;

final class ErrorToastRunnable implements Runnable{

    final ResponseHandler handler;
    final String message;
    ErrorToastRunnable(ResponseHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }
    
    @Override
    public final void run() {
        android.widget.Toast.makeText(ChannelSdk.getInstance().getMainActivity(),message , Toast.LENGTH_SHORT).show(); 
    }
}
