/*
 * Turns an asynchronous web verification into a blocking call. verify posts a runnable to the UI
 * thread that registers a WebVerifyCallback and opens the URL through DialogPresenter, and the
 * calling thread then waits on lock until that callback reports. onSuccess makes verify return its
 * data, and onCancel makes it return null. Each verify call builds its own instance, so the wait
 * state is never shared between calls.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.WebVerifyCallback;

public class LoginVerifier {

    private final Object lock = new Object();
    private Activity activity;

    private String result = null;
    private String url;
    /**
     * Passed unchanged to DialogPresenter.openUrlCancelable as its last argument.
     */
    private boolean flag;
    /**
     * Written only inside synchronized(lock), which makes the change visible to the waiting
     * thread.
     */
    private boolean done = false;

    private LoginVerifier(Activity activity, String url, boolean pWeb) {
        this.activity = activity;
        this.url = url;
        this.flag = pWeb;
    }

    private String waitForResult() {

        activity.runOnUiThread(new VerifyRunnable());

        // The while loop re-checks done. A callback that fires before the wait begins is therefore
        // not missed, and a spurious wakeup does not end the wait. An interrupt leaves the loop,
        // and the method returns whatever result holds, which is null if onSuccess never ran.
        synchronized (lock) {
            try {
                while (!done) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Logger2.logException(e);
            }
        }

        return result;

    }

    public static String verify(Activity activity, String url, boolean pWeb) {
        LoginVerifier verifier = new LoginVerifier(activity, url, pWeb);
        return verifier.waitForResult();
    }

    private class VerifyRunnable implements Runnable {
        @Override
        public void run() {
            // The callback is registered before the dialog is opened, so it is already in place
            // when the page can respond.
            MuMuApiImpl.getInstance().getHandler().register(new WebVerifyCallback() {
                @Override
                public void onCancel() {
                    synchronized (lock) {
                        done = true;
                        lock.notify();
                    }
                }

                @Override
                public void onSuccess(String data) {
                    synchronized (lock) {
                        result = data;
                        done = true;
                        lock.notify();
                    }
                }
            });
            DialogPresenter.openUrlCancelable(activity, url, flag);
        }
    }
}
