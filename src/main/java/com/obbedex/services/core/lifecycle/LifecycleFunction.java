/*
 * Ties callbacks to a host activity's lifecycle through a headless fragment kept under a fixed
 * tag. attach finds or adds that fragment and registers the callback; detach unregisters it. The
 * fragment forwards start, stop, destroy and activity results to every registered callback in
 * order, and it also starts activities for a result on their behalf.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.Logger2;

import java.util.ArrayList;

public class LifecycleFunction {
    private static final String TAG = "MuMuSDK_LifeFunction";

    public static ILifecycleStartActivity attach(Activity attachActivity,SimpleCallback cb){
        FragmentManager fragmentManager = attachActivity.getFragmentManager();
        LifecycleInstance lifecycleInst = (LifecycleInstance)fragmentManager.findFragmentByTag(TAG);
        if(lifecycleInst!=null){
            lifecycleInst.addCallback(cb);
        }else{
            lifecycleInst = new LifecycleInstance();
            lifecycleInst.addCallback(cb);
            // Committing with state loss allowed avoids the exception a commit after the state
            // save would raise; the instance is returned and usable at once, although the add
            // itself runs later.
            fragmentManager.beginTransaction().add(lifecycleInst,TAG).commitAllowingStateLoss();
        }
        return lifecycleInst;
    }

    public static void detach(Activity detachActivity, SimpleCallback cb){
        FragmentManager fragmentManager = detachActivity.getFragmentManager();
        LifecycleInstance lifecycleInst = (LifecycleInstance)fragmentManager.findFragmentByTag(TAG);
        if(lifecycleInst!=null){
            lifecycleInst.removeCallback(cb);
        }
    }


    static public interface SimpleCallback extends FragmentBackHandler {
        void onStart();

        void onStop();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }


    static public class LifecycleInstance extends Fragment implements ILifecycleStartActivity {
        /**
         * Kept in registration order; duplicates are kept, and removeCallback removes one
         * occurrence.
         */
        private final ArrayList<SimpleCallback> mCallbacks = new ArrayList<LifecycleFunction.SimpleCallback>();

        public void addCallback(SimpleCallback cb) {
            mCallbacks.add(cb);
        }

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            for (SimpleCallback vb : mCallbacks) {
                vb.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override public void onDestroy() {
            super.onDestroy();
            for (SimpleCallback vb : mCallbacks) {
                vb.onDestroy();
            }
            // Cleared after notifying, so a destroyed fragment holds no callbacks.
            mCallbacks.clear();
            Logger2.d(TAG, "onDestroy");
        }

        @Override public void onStart() {
            super.onStart();
            for (SimpleCallback vb : mCallbacks) {
                vb.onStart();
            }
        }

        @Override public void onStop() {
            super.onStop();
            for (SimpleCallback vb : mCallbacks) {
                vb.onStop();
            }
        }

        public void removeCallback(SimpleCallback cb) {
            mCallbacks.remove(cb);
        }

        @Override
        public void startActivityFromFragment(Intent intent, int requestCode) {
            this.startActivityForResult(intent,requestCode);
            // Passing zero for both animations drops the activity transition.
            this.getActivity().overridePendingTransition(0,0);

        }
    }
}
