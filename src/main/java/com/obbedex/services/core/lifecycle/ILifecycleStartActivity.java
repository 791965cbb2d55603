/*
 * Lets a screen start an activity for a result through whatever object hosts it.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Intent;

public interface ILifecycleStartActivity {
    /**
     * 兼容 android fragment startActivityFromFragment
     */
    void startActivityFromFragment(Intent intent, int requestCode);
}
