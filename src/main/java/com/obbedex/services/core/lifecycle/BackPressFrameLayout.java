/*
 * Routes the Back key to a callback before normal dispatch. On key down the callback decides; if
 * it consumes the press, the matching key up is swallowed too, so the pair stays together. Without
 * a callback, or for other keys, events go to the normal dispatch.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class BackPressFrameLayout extends FrameLayout {

    private LifecycleFunction.SimpleCallback mCallback = null;
    private boolean isKeyDown = false;

    public BackPressFrameLayout(Context context) {
        super(context);
    }

    public BackPressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(mCallback != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                if(mCallback.onBackPressed()){
                    isKeyDown = true;
                    return true;
                }else{
                    isKeyDown = false;
                    // A refused press returns false directly, so it skips the frame layout's own
                    // dispatch and goes back to the caller.
                    return false;
                }
            }else{
                // Only the up event that follows a consumed down is eaten; any other up falls
                // through to normal dispatch.
                if(isKeyDown){
                    isKeyDown = false;
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public BackPressFrameLayout setCallback(LifecycleFunction.SimpleCallback callback) {
        mCallback = callback;
        return this;
    }
}
