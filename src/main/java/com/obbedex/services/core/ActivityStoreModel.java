/*
 * Holds one lazily created background HandlerThread and a Handler on it for posting IO work.
 * onActivityCreated must start the thread before postIO works. Until then the Handler cannot be
 * built, and posted runnables are silently dropped. onActivityDestroyed asks the thread to quit
 * 2000 ms later.
 */
package com.obbedex.services.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.obbedex.services.external.hex.Logger2;

public class ActivityStoreModel {
	
	private HandlerThread stashWorkerThread = null;
	private Handler stashWorkerHandler = null;
	
	public Handler getIOHandler() {
		return getWorkerHandler();
	}
	
	public void postIO(Runnable r) {
		Handler handler = getWorkerHandler();
		if (r != null && handler != null) {
			handler.post(r);
		}
	}

	public void postIO(Runnable runnable, long delay) {
		Handler handler = getWorkerHandler();
		if (runnable != null && handler != null) {
			handler.postDelayed(runnable, delay);
		}
	}
	
	public void onActivityCreated() {
		try {
			// Starting an already started thread throws IllegalThreadStateException, so a second
			// onActivityCreated only logs the error.
			HandlerThread worker = getWorkerThread();
			if (worker != null) worker.start();
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	public void onActivityDestroyed() {
		try {
			Handler worker = getWorkerHandler();
			if (worker == null) return;
			
			// quitSafely exists from API 18. On older versions the thread is not stopped here.
			if (Build.VERSION.SDK_INT >= 18) {
				// Runs on the worker itself after 2000 ms. quitSafely then finishes messages
				// already due and drops delayed ones due later.
				worker.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							HandlerThread thread = getWorkerThread();
							if (thread != null) thread.quitSafely();
						} catch (Exception e) {
							Logger2.logError(e);
						}
					}
				}, 2000);
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	private Handler getWorkerHandler() {
		try {
			// The Handler is built once and cached. Before the thread starts, getLooper returns
			// null, the Handler constructor throws, and null is returned, so postIO skips the
			// runnable.
			if (stashWorkerHandler == null) {
				HandlerThread worker = getWorkerThread();
				if (worker != null) {
					stashWorkerHandler = new Handler(worker.getLooper());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return stashWorkerHandler;
	}
	
	private HandlerThread getWorkerThread() {
		if (stashWorkerThread == null) {
			// The thread object is created once and reused on every call.
			stashWorkerThread = new HandlerThread("mumu-sdk-worker");
		}
		
		return stashWorkerThread;
	}
	
}
