/*
 * Keeps a stack of LifecycleViewProvider screens drawn in one panel window laid over a game
 * activity. attachActivity binds the activity and registers a lifecycle callback. enter builds the
 * root layout on demand, stops and hides the old top, attaches the new view and adds the window if
 * needed. pop and closeOne remove views, and emptying the stack removes the window and runs the
 * queued dismiss tasks once. Activity lifecycle and Back events reach only the top view.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obbedex.services.external.hex.ActivityRestoreHelper;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.DisplayCutoutHelper;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.WebViewHelper2;
import com.obbedex.services.external.hex.WebViewUtils;
import com.obbedex.services.view.webview.WebViewEx;

import java.util.ArrayList;

public class LifecycleViewStack implements ActivityRestoreHelper.RestoreListener {
    public static final String TAG = "LifeViewStack";
    /**
     * Index 0 is the bottom; the last element is the top, which receives the events.
     */
    public final ArrayList<LifecycleViewProvider> mStack = new ArrayList<LifecycleViewProvider>();
    /**
     * Filled by runOnDismiss under this object's lock and drained by closeAll.
     */
    public final ArrayList<Runnable> mRunOnDismiss = new ArrayList<Runnable>();

    private Activity mGameActivity = null;
    private WebViewEx mReusedWebViewEx = null;
    private WindowManager mWindowManager = null;
    private ILifecycleStartActivity mLifecycleInstance = null;
    private BackPressFrameLayout mRootView =null;
    private final ActivityRestoreHelper mWatcher = new ActivityRestoreHelper(TAG);
    private final LifecycleFunction.SimpleCallback mCallback = new LifecycleFunction.SimpleCallback() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger2.d(TAG, "onActivityResult", resultCode, resultCode, data);
            if (mStack.isEmpty()) {
                return;
            }
            mStack.get(mStack.size() - 1).onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean onBackPressed() {
            LifecycleViewProvider curView = getTop();
            Logger2.d(TAG, "onBackPressed", curView);
            if (curView == null) {
                return false;
            }
            // A view that does not consume Back is popped, so Back counts as handled while any
            // view is open; with an empty stack it falls through to the activity.
            if (curView.onBackPressed()) {
                return true;
            }
            pop(curView);
            return true;
        }

        @Override
        public void onDestroy() {
            Logger2.d(TAG, "onDestroy");
            if (mStack.isEmpty()) {
                return;
            }
            // Only the top view is destroyed here; views below it get no callback from this path.
            mStack.get(mStack.size() - 1).onDestroy();
        }

        @Override
        public void onStart() {
            if (mStack.isEmpty()) {
                return;
            }
            mStack.get(mStack.size() - 1).onStart();
        }

        @Override
        public void onStop() {
            if (mStack.isEmpty()) {
                return;
            }
            mStack.get(mStack.size() - 1).onStop();
        }
    };

    private void closeOne(LifecycleViewProvider view) {
        if (view != null) {
            // Destroy runs before the view leaves the layout, and the view is removed from the
            // list wherever it sits, not only at the top.
            view.onDestroy();
            ViewGroup root = this.mRootView;
            if (root != null) {
                root.removeView(view.getRootView());
            }
            this.mStack.remove(view);
        }
    }

    private WindowManager.LayoutParams getParam(){
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        // An application panel window filling the screen; the cutout helper adjusts these params
        // for the display cutout.
        param.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        param.format = PixelFormat.RGBA_8888;
        param.gravity = Gravity.START;

        param.height = FrameLayout.LayoutParams.MATCH_PARENT;
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        DisplayCutoutHelper.applyCutoutMode(this.mGameActivity, param);
        return param;
    }

    private void  initLayout(){
        if(this.mGameActivity==null){
            return;
        }
        // The root and the window manager are created only when one is missing, so repeated enters
        // reuse one root, whose Back handling goes to mCallback.
        if(this.mWindowManager==null || this.mRootView==null) {
            WindowManager windowManager = (WindowManager)this.mGameActivity.getSystemService(Context.WINDOW_SERVICE);

            BackPressFrameLayout root = new BackPressFrameLayout(mGameActivity).setCallback(this.mCallback);
            this.mWindowManager = windowManager;
            this.mRootView = root;
        }
    }

    private void prepareRootView(boolean isAttachedToWindow){
        if(this.mRootView!=null && this.mWindowManager!=null) {
            // true shows the root and adds it as a window, false hides it and removes it; a root
            // that already has, or already lacks, a parent is left as is, so repeated calls do
            // nothing more.
            if (isAttachedToWindow) {
                mRootView.setVisibility(View.VISIBLE);
                if (mRootView.getParent() != null) {
                    Logger2.error(TAG, "already attach,ignore this");
                    return;
                }
                try {
                    DisplayCutoutHelper.syncSystemUiVisibility(mGameActivity,mRootView);
                    this.mWindowManager.addView(this.mRootView, this.getParam());
                } catch (WindowManager.BadTokenException e) {
                    Logger2.error(TAG, e, "Fail to add root View ");
                } catch (Throwable e) {
                    Logger2.error(TAG, e, "Fail to add root View ");
                }
            } else {
                mRootView.setVisibility(View.GONE);

                if (mRootView.getParent() == null) {
                    Logger2.error(TAG, "already detach,ignore this");
                    return;
                }
                try {
                    if (mWindowManager != null) {
                        this.mWindowManager.removeView(this.mRootView);
                    }
                } catch (Throwable e) {
                    Logger2.error(TAG, e);
                }
            }
        }else{
            Logger2.error(TAG,new IllegalAccessError("fail to prepareRootView for rootView/window is null"));
        }
    }

    public WebViewEx acquireWebView(Context context) {
        // Reuse can be turned off by a feature flag, and without an attached activity a fresh web
        // view is made for the caller's context.
        if (ClientFeatureFlags.isGameWebviewReuseDisabled()) {
            return WebViewHelper2.getInstance().createWebView(context);
        }

        if (mGameActivity == null) {
            Logger2.error(TAG, "acquireWebView when mGameActivity is null");
            return WebViewHelper2.getInstance().createWebView(context);
        }

        // reuse the cached webview only while it is not attached to any parent
        if(this.mReusedWebViewEx!=null && this.mReusedWebViewEx.getParent()==null){
            return this.mReusedWebViewEx;
        }else{
            // The new view is built on the game activity, not on the passed context, and it
            // becomes the cache.
            this.mReusedWebViewEx = WebViewHelper2.getInstance().createWebView(mGameActivity);
        }

        return this.mReusedWebViewEx;
    }

    public void  attachActivity(Activity ac){
        Logger2.d(TAG,"attachActivity",ac,this);
        if(this.mGameActivity!=null && this.mGameActivity!=ac){
            // a different activity was attached before: release its views
            closeAll();
            if(this.mRootView!=null) {
                mRootView.removeAllViews();
            }

            this.mRootView =null;
            this.mWindowManager = null;
        }

        // The cache is dropped on every attach, even for the same activity, so a later acquire
        // builds a new view on the current activity.
        removeWebViewCache();
        // The watcher reports a recreated activity through onRestore, which enters this method
        // again.
        this.mWatcher.startTracking(ac,this);

        this.mGameActivity = ac;
        this.mLifecycleInstance = LifecycleFunction.attach(ac,this.mCallback);
    }

    public void closeAll(){
        Logger2.d(TAG,"closeAll");
        // Views are destroyed bottom to top before the list is cleared.
        for(LifecycleViewProvider lifeView:this.mStack){
            lifeView.onDestroy();
        }
        this.mStack.clear();
        if(this.mRootView!=null) {
            this.mRootView.removeAllViews();
            this.prepareRootView(false);
        }

        ArrayList<Runnable> copy;

        // The tasks are copied and cleared under the lock and run outside it, so a task that calls
        // runOnDismiss adds to the fresh list instead of the one being iterated.
        synchronized (this) {
            copy = new ArrayList<Runnable>(mRunOnDismiss);
            mRunOnDismiss.clear();
        }

        for(Runnable r : copy){
            if(r!=null){
                r.run();
            }
        }
    }

    public void destroy(){
        if(this.mGameActivity!=null){
            this.mWatcher.stopTracking(this.mGameActivity);
            detachActivity(this.mGameActivity);
        }
    }

    public void detachActivity(Activity ac){
        Logger2.d(TAG,"detachActivity",ac,this);
        // A call for any other activity is ignored, so a late detach of an old activity cannot
        // tear down the current one.
        if(this.mGameActivity==ac) {
            this.closeAll();

            if(this.mRootView!=null) {
                mRootView.removeAllViews();
            }

            // closeAll has usually removed the window already, in which case this only logs.
            this.prepareRootView(false);
            LifecycleFunction.detach(ac, this.mCallback);
            this.mGameActivity = null;
            this.mRootView =null;
            this.mWindowManager = null;
            this.mLifecycleInstance = null;

            this.removeWebViewCache();
        }
    }

    public void enter(LifecycleViewProvider view){
        this.initLayout();

        // All five must be set; without an attached activity the view is only logged and never
        // created.
        if (view != null && this.mRootView != null && this.mGameActivity != null && this.mLifecycleInstance != null && this.mWindowManager!=null) {
            LifecycleViewProvider old = this.getTop();
            if (old != null) {
                Logger2.d(TAG, "stop current top view", old);
                // The old top is stopped and hidden but kept in the stack and the layout, so pop
                // can show it again.
                old.onStop();
                if(old.getRootView()!=null){
                    old.getRootView().setVisibility(View.INVISIBLE);
                }
            }

            // Attaching builds the view first, so getRootView has a view to add; the view joins
            // the layout and the list before onStart, and the window is added last if not yet
            // present.
            view.callOnAttach(this, mGameActivity, this.mRootView, this.mLifecycleInstance);

            mRootView.setVisibility(View.VISIBLE);
            this.mRootView.addView(view.getRootView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.mStack.add(view);
            view.onStart();

            this.prepareRootView(true);
            Logger2.d(TAG, "enter", view);
        }else{
            Logger2.error(TAG,"fail to enter:"+view+this.mGameActivity+this.mRootView+
                    this.mLifecycleInstance+this.mWindowManager);
        }
    }

    public Activity getRootActivity(){
        return mGameActivity;
    }

    public LifecycleViewProvider getTop(){
        if(this.mStack.isEmpty()){
            return null;
        }else{
            return this.mStack.get(this.mStack.size()-1);
        }
    }

    @Override
    public void onRestore(Activity ac) {
        Logger2.d(TAG,"onRestore",ac,this);
        this.attachActivity(ac);
    }

    public void pop(LifecycleViewProvider view){
        Logger2.d(TAG,"pop",view);
        LifecycleViewProvider top = this.getTop();
        this.closeOne(view);

        // Example: with stack [A, B], pop(A) closes A and leaves [B]; top B is not A, so B stays
        // as it is.
        if(top!=view){
            Logger2.d(TAG,"not the top-est view, do nothing.");
            return;
        }

        view = this.getTop();
        // An empty stack closes the window and runs the dismiss tasks; otherwise the new top is
        // started and shown, undoing what enter did to it. Example: [A, B] after pop(B) leaves
        // [A], and A gets onStart and becomes visible.
        if(view==null){
            Logger2.d("lifeView Stack is empty");
            this.closeAll();
        }else{
            Logger2.d(TAG,"show current top view instead");
            view.onStart();
            if(view.getRootView()!=null){
                view.getRootView().setVisibility(View.VISIBLE);
            }
        }
    }

    public void  removeWebViewCache(){
        WebViewUtils.destroyWebView(this.mReusedWebViewEx);
        this.mReusedWebViewEx = null;
    }

    public void replace(LifecycleViewProvider view){
        Logger2.d(TAG,"replace",view);
        // Unlike pop, closing the top here does not restart the view beneath, which enter then
        // stops again and keeps hidden.
        this.closeOne(this.getTop());
        this.enter(view);
    }

    /**
     * Each task runs once, at the next closeAll, whether that comes from emptying the stack, a
     * detach or a direct call.
     */
    public void runOnDismiss(Runnable runnable) {
        synchronized (this) {
            mRunOnDismiss.add(runnable);
        }
    }
}
