/*
 * Forwards an activity's lifecycle and input callbacks to an ActivityDelegate supplied by the
 * subclass. Lifecycle callbacks run the framework implementation first and then notify the
 * delegate; finish and onBackPressed ask the delegate first and fall back to the default only when
 * it returns false.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * ActivityDelegate 委托Activity基类
 */
public abstract class DelegatingActivity extends Activity {

    /**
     * Assigned during this base class's field initialization, so createDelegate runs before any
     * subclass constructor body or subclass field initializer; it cannot rely on the subclass's
     * own fields being set yet.
     */
    protected final ActivityDelegate delegate = createDelegate();

    /**
     * 委托动作：
     * 在最终Activity入口继承该委托类
     * 1.同时实现createDelegate方法
     * 2.并实现ActivityDelegate接口，提供回调动作代码
     */
    public abstract ActivityDelegate createDelegate();

    @Override
    public void finish() {
        // A true result skips super.finish, so the activity does not finish here.
        if (delegate.finish(this)) {
            return;
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        delegate.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        // Same rule as finish: true consumes the back press and the default back handling never
        // runs.
        if (delegate.onBackPressed(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // super.onCreate must run first, since the framework throws if an activity's onCreate
        // skips it; the delegate then works on a fully created activity.
        super.onCreate(savedInstanceState);

        delegate.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        delegate.onDestroy(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        delegate.onLowMemory(this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        delegate.onNewIntent(intent, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        delegate.onPause(this);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        delegate.onRestoreInstanceState(savedInstanceState, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        delegate.onResume(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState, final PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        delegate.onSaveInstanceState(outState, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        delegate.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        delegate.onStop(this);
    }

}
