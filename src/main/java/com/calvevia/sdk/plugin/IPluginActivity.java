/*
 * Lets a channel supply its own Activity-side behaviour. A static factory reads a class name from
 * the channel configuration and builds that class by reflection, falling back to a shared no-op
 * instance. Subclasses hold the host Activity and must implement the lifecycle, navigation, finish
 * and result methods. The state, focus, permission and input hooks default to doing nothing or
 * returning false. The factory casts its Context to Activity, so callers must pass an Activity.
 */
package com.calvevia.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.log.Logger;

public abstract class IPluginActivity {
    /**
     * The host Activity given to the constructor. It is package-private, so subclasses in other
     * packages reach it through getActivity.
     */
    Activity mActivity;

    /**
     * Returns the no-op instance when the configured name is null or empty. Otherwise it loads the
     * class and calls its public constructor that takes one Activity. If that class is missing,
     * lacks that constructor or throws while being built, the error is logged and the no-op
     * instance is returned instead, so this method never returns null.
     */
    public static IPluginActivity createIPluginActivity(Context context) {
        String name = Configurationer.getChannelConf().getPluginactivity();
        if (name == null || name.equals("")) {
            return NoOpPluginActivity.getInstance((Activity) context);
        } else {
            IPluginActivity iPluginActivity = null;
            try {
                Class<?> pluginClass = Class.forName(name);
                // The cast throws ClassCastException for a class of another type, and the catch
                // below turns that into the no-op fallback.
                iPluginActivity = (IPluginActivity) pluginClass.getConstructor(Activity.class).newInstance((Activity) context);
            } catch (Exception e) {
                Logger.dev().e("IPlugin Activity init failed name:" + name);
                e.printStackTrace();
            }
            if (iPluginActivity == null) {
                return NoOpPluginActivity.getInstance((Activity) context);
            }
            return iPluginActivity;
        }
    }

    public IPluginActivity(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Optional hooks like this one have empty bodies here, so subclasses override only the ones
     * they need.
     */
    public void attachBaseContext(Context newBase) {

    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Returns false for every key event. Only an overriding subclass can return true; the touch
     * hook below behaves the same way.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public abstract void startActivity(Intent intent);

    public abstract void startActivity(Intent intent, Bundle options);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract void startActivityForResult(Intent intent, int requestCode, Bundle options);

    public abstract void finish();

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onConfigurationChanged(Configuration newConfig);

    /**
     * Fallback used when no plugin activity is configured or it cannot be built. Every method is
     * final and is either empty or calls the empty base version, so it has no effect.
     */
    static final class NoOpPluginActivity extends IPluginActivity {
        private static NoOpPluginActivity instance;

        /**
         * Lazily creates one shared instance. The Activity from the first call is kept and later
         * arguments are ignored, so getActivity keeps returning that first Activity.
         */
        public static NoOpPluginActivity getInstance(Activity activity) {
            if (instance == null) {
                instance = new NoOpPluginActivity(activity);
            }
            return instance;
        }

        private NoOpPluginActivity(Activity activity) {
            super(activity);
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public final void attachBaseContext(Context newBase) {
            super.attachBaseContext(newBase);
        }

        @Override
        public final void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
        }

        @Override
        public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public final void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
        }

        @Override
        public final void startActivity(Intent intent) {

        }

        @Override
        public final void startActivity(Intent intent, Bundle options) {

        }

        @Override
        public final void startActivityForResult(Intent intent, int requestCode) {

        }

        @Override
        public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {

        }

        @Override
        public final void finish() {

        }

        @Override
        public final void onCreate() {

        }

        @Override
        public final void onStart() {

        }

        @Override
        public final void onRestart() {

        }

        @Override
        public final void onResume() {

        }

        @Override
        public final void onPause() {

        }

        @Override
        public final void onStop() {

        }

        @Override
        public final void onDestroy() {

        }

        @Override
        public final void onNewIntent(Intent intent) {

        }

        @Override
        public final void onConfigurationChanged(Configuration newConfig) {

        }
    }
}
