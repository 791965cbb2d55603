/*
 * Base class for screens that run in one of two modes. On a LifecycleViewStack, the stack calls
 * callOnAttach and drives start, stop and destroy; under a BaseFragment, the fragment calls
 * callOnFragmentAttach. The accessors for the activity and the root view return the fragment's
 * values when a fragment is set, otherwise the stack's. back, dismiss and closeAll forward to each
 * host that is set. Subclasses override onCreateView and the lifecycle hooks, whose defaults do
 * nothing.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.Logger2;

/**
 * 兼容的fragment事件
 *
 */
public class LifecycleViewProvider implements ILifecycleView, ILifecycleStartActivity {

    public static class LifecycleViewData {
        private View mContainerView = null;
        private Activity mAc = null;
        private ILifecycleStartActivity mLifecycleInstance = null;
        private LifecycleViewStack mStack = null;
        private Bundle mBundle = null;
    }

    // 代为执行lifecycle的fragment instance
    private BaseFragment  mSupportFragment = null;
    private final LifecycleViewData mData = new LifecycleViewData();
    /**
     * True until callOnFragmentAttach switches to fragment mode; callOnAttach sets it back.
     */
    private boolean mIsLifecycleMode = true;

    public void back(){
        // Both hosts are checked, so a provider with both a stack and a fragment set notifies
        // both.
        if(mData.mStack!=null) {
            this.mData.mStack.pop(this);
        }

        if(this.mSupportFragment!=null) {
            this.mSupportFragment.back();
        }
    }

    //call by stack only
    public final void callOnAttach(LifecycleViewStack stack, Activity ac, ViewGroup vgContainer, ILifecycleStartActivity starter) {
        this.mIsLifecycleMode = true;
        this.mData.mAc = ac;
        this.mData.mStack = stack;
        this.mData.mLifecycleInstance = starter;
        // The stack and the starter are stored even without an activity, but no view is created,
        // so getRootView stays unset.
        if(ac==null){
            Logger2.error("callOnAttach when activity is null,skipping this req");
            return;
        }

        // Arguments given to setArguments before entering the stack are handed in as the
        // saved-state bundle. A subclass must return a view, because the default null makes this
        // throw.
        this.mData.mContainerView = onCreateView(LayoutInflater.from(ac),vgContainer,this.mData.mBundle);
        if(this.mData.mContainerView==null){
            throw new IllegalArgumentException("onCreateView fail"+this);
        }
    }

    //call by fragment only
    public final void callOnFragmentAttach(BaseFragment fragment){
        // The fragment's arguments replace any set earlier through setArguments.
        this.mData.mBundle = fragment.getArguments();
        this.mData.mAc = fragment.mAc;

        this.mSupportFragment = fragment;
        this.mIsLifecycleMode = false;
    }

    public void closeAll(){
        if(this.mData.mStack!=null) {
            this.mData.mStack.closeAll();
        }

        if(this.mSupportFragment!=null) {
            this.mSupportFragment.mAc.finish();
        }
    }

    public void dismiss(){
        if(this.mData.mStack!=null) {
            this.mData.mStack.pop(this);
        }

        if(this.mSupportFragment!=null) {
            this.mSupportFragment.back();
        }
    }

    public final Activity getActivity(){
        return (this.mSupportFragment!=null) ? this.mSupportFragment.mAc : this.mData.mAc;
    }

    public final Bundle getArguments(){
        return this.mData.mBundle;
    }

    public final View getRootView(){
        return (mSupportFragment!=null) ? mSupportFragment.getRootView() : mData.mContainerView;
    }

    protected boolean isInLifecycleMode(){
        return this.mIsLifecycleMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    }


    @Override
    public void onDestroy(){
        // A subclass that overrides onDestroy without calling super skips onDestroyView.
        this.onDestroyView();
    }


    public void onDestroyView() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public final void setArguments(Bundle b){
        this.mData.mBundle = b;
    }

    @Override
    public void startActivityFromFragment(Intent intent, int requestCode) {
        // The fragment host is preferred; with neither host set, the request is dropped without
        // notice.
        if(this.mSupportFragment!=null) {
            this.mSupportFragment.startActivityFromFragment(intent,requestCode);
        }else if(this.mData.mLifecycleInstance!=null) {
            this.mData.mLifecycleInstance.startActivityFromFragment(intent,requestCode);
        }
    }
}
