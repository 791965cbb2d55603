/*
 * Routes each lifecycle callback of an Activity either to a shared-library implementation or to a
 * base delegate, and makes that choice again on every call. The subclass factory builds the shared
 * implementation once, in the constructor, and only when the core API reports a successful init;
 * otherwise it stays null. Each callback checks enableSharedLibrary() and tries the shared object.
 * On any Throwable it prints the trace and falls back to the base delegate, which is also the only
 * path when the shared object is missing or disabled.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;

public abstract class BaseActivityApiProxy extends ActivityDelegate implements MuMuSharedProxy {

    /**
     * Fallback delegate. It receives each callback when the shared path is disabled, absent or
     * throws, and it is called without a null check.
     */
    protected final ActivityDelegate mBaseActivityApi;
    /**
     * Shared-library implementation, or null when init had not succeeded or the subclass factory
     * returned null. It is never reassigned after construction.
     */
    protected final BaseActivityApiImpl mShareBaseActivityApi;

    public BaseActivityApiProxy(Activity activity, ActivityDelegate baseActivityApi) {
        super(activity);
        this.mBaseActivityApi = baseActivityApi;
        // The factory is invoked from the superclass constructor, so a subclass override runs
        // before that subclass's own constructor body.
        this.mShareBaseActivityApi =
                MuMuApiImpl.getInstance().hasInitSuccess() ? createBaseActivityApiImpl(activity) : null;
    }

    @Override
    public boolean enableSharedLibrary() {
        // Checked on every call, so the global switch can redirect later callbacks while the
        // shared object stays the one built at construction. The null check keeps the shared
        // branches from dereferencing a missing implementation.
        return MuMuSharedClient.isEnableSharedLibrary() && null != mShareBaseActivityApi;
    }

    /**
     * May return null, which leaves the proxy on the base delegate path for its whole life.
     */
    public abstract BaseActivityApiImpl createBaseActivityApiImpl(Activity activity);

    @Override
    public boolean finish(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                return mShareBaseActivityApi.finish(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mBaseActivityApi.finish(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onActivityResult(requestCode, resultCode, data, activity);
                // Without this return the base delegate would also handle a result the shared path
                // already processed.
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onActivityResult(requestCode, resultCode, data, activity);
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                return mShareBaseActivityApi.onBackPressed(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mBaseActivityApi.onBackPressed(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onCreate(savedInstanceState, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Reached when the shared path is disabled, or after the shared onCreate threw; in the
        // latter case the base onCreate runs on the same Activity.
        mBaseActivityApi.onCreate(savedInstanceState, activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onDestroy(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onDestroy(activity);
    }

    @Override
    public void onLowMemory(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onLowMemory(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onLowMemory(activity);
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onNewIntent(intent, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onNewIntent(intent, activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onPause(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onPause(activity);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onRestoreInstanceState(savedInstanceState, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onRestoreInstanceState(savedInstanceState, activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onResume(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onSaveInstanceState(outState, activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onSaveInstanceState(outState, activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onStart(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseActivityApi.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseActivityApi.onStop(activity);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // As in every other callback, the base delegate runs only when the shared branch was
        // skipped or threw.
        mBaseActivityApi.onStop(activity);
    }


}
