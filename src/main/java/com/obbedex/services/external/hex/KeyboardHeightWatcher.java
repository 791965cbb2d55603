/*
 * Measures the soft keyboard height from an invisible popup. The popup's zero-width, full-height
 * content view resizes with the input method, and each global layout compares its visible frame
 * bottom against the largest bottom seen. Changes go to OnHeightChangedListener, with (0, 0) when
 * the keyboard closes.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class KeyboardHeightWatcher extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private int lastKeyboardHeight;
    private OnHeightChangedListener listener;
    private int maxHeight;
    private final View anchorView;
    private final Rect visibleFrame = new Rect();

    public KeyboardHeightWatcher(Activity activity) {
        super(activity);
        this.lastKeyboardHeight = 0;
        this.anchorView = new View(activity);
        setContentView(this.anchorView);
        try {
            this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            setWidth(0);
            // -1 is MATCH_PARENT. Soft input mode 16 resizes the window for the keyboard, and
            // input method mode 1 is INPUT_METHOD_NEEDED.
            setHeight(-1);
            setSoftInputMode(16);
            setInputMethodMode(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnHeightChangedListener(OnHeightChangedListener listener) {
        this.listener = listener;
    }

    public void setObserving(boolean enable) {
        if (this.anchorView == null) {
            return;
        }
        try {
            ViewTreeObserver observer = this.anchorView.getViewTreeObserver();
            if (observer == null) {
                return;
            }
            if (enable) {
                observer.addOnGlobalLayoutListener(this);
            } else if (Build.VERSION.SDK_INT >= 16) {
                observer.removeOnGlobalLayoutListener(this);
            } else {
                observer.removeGlobalOnLayoutListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGlobalLayout() {
        try {
            this.anchorView.getWindowVisibleDisplayFrame(this.visibleFrame);
            int visibleBottom = this.visibleFrame.bottom;
            // maxHeight keeps the tallest bottom seen, which is taken as the keyboard-closed
            // height.
            if (visibleBottom > this.maxHeight) {
                this.maxHeight = visibleBottom;
            }
            int keyboardHeight = this.maxHeight - visibleBottom;
            // Only a gap above a quarter of maxHeight counts as a keyboard. With maxHeight 2000
            // and bottom 1200, the 800 gap is reported; a 100 gap from bottom 1900 is treated as
            // closed. An unchanged height is not sent again.
            if (this.listener != null && this.maxHeight > 0 && keyboardHeight > this.maxHeight / 4) {
                if (keyboardHeight != this.lastKeyboardHeight) {
                    this.listener.onHeightChanged(keyboardHeight, visibleBottom);
                    this.lastKeyboardHeight = keyboardHeight;
                    return;
                }
                return;
            }
            if (this.listener != null && this.lastKeyboardHeight != 0) {
                this.listener.onHeightChanged(0, 0);
                this.lastKeyboardHeight = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnHeightChangedListener {
        void onHeightChanged(int keyboardHeight, int bottom);
    }
}
