/*
 * Drives an SDK activity whose screens are fragments swapped inside one container view. onCreate
 * must come first: through initLaunchView it inflates the layout and caches rootView and
 * fragmentContainer, and the layout, animation and keyboard helpers do nothing until those are
 * set. Login and pay outcomes set the activity result and queue game callbacks in pendingRunnables
 * rather than calling them. finish(Activity) plays the exit slide if an entry slide ran, posts the
 * queued callbacks to rootView and then closes the activity. Every lifecycle override first checks
 * that a shared SDK instance has been initialized.
 */
package com.obbedex.services.external.hex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.R;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.view.FloatingBallManager;

import java.util.ArrayList;

public abstract class BaseActivityApi extends ActivityDelegate {
    /**
     * Codes passed to Activity.setResult; resultMode holds one of them, or 0 when none was chosen.
     */
    public static int RESULT_SUCCESS = 1;
    public static int RESULT_CANCELED = 2;
    public static int RESULT_FAILED = 3;
    /**
     * Set by onCreate after the entry slide starts; finish(Activity) then plays the reverse slide
     * before closing.
     */
    protected boolean entryAnimated = false;
    /**
     * Non-null only while keyboard adjustment is enabled; setKeyboardAdjust(false) dismisses it
     * and clears it.
     */
    private KeyboardHeightWatcher keyboardPopup;
    public PayContext payOrder = null;
    private View rootView;
    private View fragmentContainer;
    /**
     * Holds the last slide, so a new slide can cancel it before starting.
     */
    private AnimatorSet animatorSet;
    /**
     * Latched by the first finish(Activity) call so the queue is drained and the exit slide plays
     * only once.
     */
    private boolean finished = false;
    /**
     * Set just before activity.finish() in finishActivityNow; after that, finish(Activity) returns
     * false at once.
     */
    private boolean finishing = false;
    private PayStatus payState = PayStatus.IDLE;
    /**
     * Created on first use; callbacks keep their order and are posted and cleared by
     * finish(Activity).
     */
    private ArrayList<Runnable> pendingRunnables;
    private int displayMode = 1;
    /**
     * Set by onCreate or by the first onNewIntent, and decides whether a new intent rebuilds the
     * view or is only handled.
     */
    private boolean initialized = false;
    public int resultMode = 0;

    public BaseActivityApi(Activity activity) {
        super(activity);
    }

    /**
     * Throws only when this SDK is the shared instance and its init has not succeeded; a
     * non-shared SDK never throws here.
     */
    private void checkInitialized() {
        if (MuMuApiImpl.getInstance().belongSharedSdk() && !MuMuApiImpl.getInstance().hasInitSuccess()) {
            throw new IllegalArgumentException("SharedMuMuApiImpl has not initialized");
        }
    }

    public PayContext getPayOrder() {
        return payOrder;
    }

    public void setResultMode(int result) {
        this.resultMode = result;
    }

    public void setDialogSize(int width, int height, Activity activity) {
        applyDialogStyle(width, height, false, false, activity);
    }

    /**
     * Does nothing before initLaunchView has found both views. A resource lookup failure is
     * logged, and the size is still applied afterwards.
     */
    public void applyDialogStyle(int width, int height, boolean panelBackground, boolean elevate, Activity activity) {
        if (fragmentContainer != null && rootView != null) {
            Resources resources = activity.getResources();
            try {
                // With a panel background, the root gets the _50 colour and the container gets the
                // dialog drawable. Otherwise the root gets the _20 colour and any container
                // background is removed.
                if (panelBackground) {
                    rootView.setBackgroundColor(resources.getColor(ResourceHelper.getResId("color", "mumu_sdk_global_black_50")));
                    fragmentContainer.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_dialog_bg"));
                } else {
                    rootView.setBackgroundColor(resources.getColor(ResourceHelper.getResId("color", "mumu_sdk_global_black_20")));
                    if (fragmentContainer.getBackground() != null) {
                        fragmentContainer.setBackground(null);
                    }
                }

                if (elevate) {
                    // The test is strictly greater than 21, so API 21 itself never gets its
                    // elevation changed. Each branch compares first so an unchanged value is not
                    // set again.
                    if (Build.VERSION.SDK_INT > 21) {
                        if (fragmentContainer.getElevation() != 16.0F) {
                            fragmentContainer.setElevation(16.0F);
                        }
                    }
                } else if (Build.VERSION.SDK_INT > 21) {
                    if (fragmentContainer.getElevation() != 0.0F) {
                        fragmentContainer.setElevation(0.0F);
                    }
                }
            } catch (Exception exception) {
                Logger2.log(exception);
            }

            // The cast requires the container to sit in a RelativeLayout. New params are set only
            // when the size differs, which avoids a needless relayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
            if (params.width != width || params.height != height) {
                params.width = width;
                params.height = height;
                fragmentContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * With an empty back stack the activity finishes with no pay result, so only resultMode
     * decides its result code. Otherwise one entry is popped.
     */
    public void popOrFinish(Activity activity) {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                finishWithoutResult(activity);
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    public void showFragment(Fragment fragment, int inAnim, int outAnim, boolean addToBackStack, Activity activity) {
        showFragmentWithBackStack(fragment, inAnim, outAnim, addToBackStack, null, activity);
    }

    /**
     * Replaces whatever is in the container, using the tag that onActivityResult and onBackPressed
     * look up. A null activity or fragment manager makes this a silent no-op, and a null
     * backStackName adds an unnamed entry.
     */
    public void showFragmentWithBackStack(Fragment fragment, int inAnim, int outAnim, boolean addToBackStack, String backStackName, Activity activity) {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            transaction.setCustomAnimations(inAnim, outAnim);
            transaction.replace(ResourceHelper.getResId("id", "mumu_sdk_fragment_container"), fragment, "mumu_sdk_fragment");
            if (addToBackStack) {
                transaction.addToBackStack(backStackName);
            }
            transaction.commit();
        }
    }

    /**
     * Slides in from the right without a back-stack entry, so back cannot return to the fragment
     * it replaces.
     */
    public void pushFragment(Fragment fragment, Activity activity) {
        showFragment(fragment, R.animator.mumu_sdk_slide_in_right_new,
                R.animator.mumu_sdk_slide_out_left_new, false, activity);
    }

    public void pushFragmentOptionalStack(Fragment fragment, boolean addToBackStack, Activity activity) {
        showFragment(fragment, R.animator.mumu_sdk_slide_in_right_new,
                R.animator.mumu_sdk_slide_out_left_new, addToBackStack, activity);
    }

    public void pushFragmentWithBackStack(Fragment fragment, boolean addToBackStack, String backStackName, Activity activity) {
        showFragmentWithBackStack(fragment, R.animator.mumu_sdk_slide_in_right_new,
                R.animator.mumu_sdk_slide_out_left_new, addToBackStack, backStackName, activity);
    }

    public abstract void handleIntent(Intent intent, Activity activity);

    /**
     * The game's onLogin is queued, not called, so it reaches the game only when finish(Activity)
     * drains the queue.
     */
    public void notifyLoginSuccess(final MuMuLoginInfo loginInfo, Activity activity) {
        Logger2.log("[app <-- sdk] gameInfo success");
        addPendingRunnable(new Runnable() {
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
            }
        });
        this.finishWithoutResult(activity);
    }

    public void setPayOrder(PayContext order) {
        this.payOrder = order;
    }

    /**
     * Example: resultMode 1, an order with orderId "A1" and customData "from_web", and result
     * SUCCESS give RESULT_SUCCESS with extras app_order_id="A1" and the pay code. Without such an
     * order or result, modes 1, 2 and 3 set their code with an empty intent. Mode 0 or any other
     * value leaves the result untouched.
     */
    public void setActivityResult(PayResult result, Activity activity) {
        Intent intent = new Intent();
        PayContext.OrderInfo order = null;
        PayContext context = payOrder;
        if (context != null) {
            order = context.getOrder();
        }
        if (order != null
                && result != null
                && resultMode == RESULT_SUCCESS
                && !TextUtils.isEmpty(order.orderId)
                && !TextUtils.isEmpty(order.customData)
                && ("from_web".equals(order.customData))) {
            intent.putExtra("app_order_id", order.orderId);
            intent.putExtra("PayResult", result.getCode());
            activity.setResult(RESULT_SUCCESS, intent);
        } else {
            if (resultMode != RESULT_SUCCESS) {
                if (resultMode == RESULT_CANCELED) {
                    activity.setResult(RESULT_CANCELED, intent);
                } else if (resultMode == RESULT_FAILED) {
                    activity.setResult(RESULT_FAILED, intent);
                }
            } else {
                activity.setResult(RESULT_SUCCESS, intent);
            }
        }
        // Clearing the mode means a later call while it is still 0, such as the one made by
        // finish(Activity), sets nothing over this result.
        resultMode = 0;
    }

    /**
     * code must be non-null. The analytics report always happens, but the game's onPay is queued
     * only when no result mode was chosen.
     */
    public void onPayResult(final PayResult code, boolean finish,
                            Activity activity) {
        AnalyticsEvents.reportPaymentResult(code.getCode(), payOrder);
        if (resultMode == 0) {
            addPendingRunnable(new Runnable() {
                public void run() {
                    MuMuApiImpl.getInstance().getHandler().onPay(code.getCode());
                }
            });
        }
        if (finish) {
            finishWithResult(code, activity);
        }
    }

    public void setPayState(PayStatus payState) {
        this.payState = payState;
    }

    /**
     * A null is ignored; callbacks run later in the order they were added.
     */
    public void addPendingRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (pendingRunnables == null) {
            pendingRunnables = new ArrayList<>();
        }
        pendingRunnables.add(runnable);
    }

    /**
     * Pops back to the named entry and removes that entry as well; popBackStackTo below keeps it.
     */
    public void popBackStackInclusive(String backStackName, Activity activity) {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void animateSlide(final boolean forward, final int animDuration) {
        animateSlideWithCallback(forward, animDuration, null);
    }

    /**
     * Forward slides the container from translationY 100 px to 0 and alpha 0 to 1; backward does
     * the reverse, both over animDuration ms. Does nothing before the views are cached.
     */
    public void animateSlideWithCallback(final boolean forward, final int animDuration, final Runnable runnable) {
        if (rootView != null && fragmentContainer != null) {
            if (animatorSet != null && animatorSet.isRunning()) {
                // Cancelling fires the old set's cancel listener, so its callback is still posted.
                animatorSet.cancel();
            }

            float y0 = forward ? 100.0F : 0.0F;
            float y1 = forward ? 0.0F : 100.0F;
            ObjectAnimator transAnimator = ObjectAnimator.ofFloat(fragmentContainer, View.TRANSLATION_Y,
                    new float[]{y0, y1});
            transAnimator.setDuration((long) animDuration);

            y0 = forward ? 0.0F : 1.0F;
            y1 = forward ? 1.0F : 0.0F;
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(fragmentContainer, View.ALPHA,
                    new float[]{y0, y1});
            alphaAnimator.setDuration((long) animDuration);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(transAnimator, alphaAnimator);
            if (runnable != null) {
                // The callback is posted to rootView from both onAnimationEnd and
                // onAnimationCancel rather than run inside the listener.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animator) {
                        if (rootView != null) {
                            rootView.post(runnable);
                        }
                    }

                    public void onAnimationCancel(Animator animator) {
                        if (rootView != null) {
                            rootView.post(runnable);
                        }
                    }
                });
            }

            animatorSet.start();
        }
    }

    /**
     * Acts only above API M, with a window and a cached rootView, and when
     * DeviceChecker.isSpecialBuild is false. Enabling again while a watcher exists does nothing.
     */
    public void setKeyboardAdjust(boolean enable, final Activity activity) {
        if (activity.getWindow() != null && rootView != null
                && !DeviceChecker.isSpecialBuild()
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                if (enable) {
                    if (keyboardPopup == null) {
                        // ADJUST_NOTHING stops the window from resizing for the keyboard; the
                        // watcher's height reports drive the container shift instead.
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        keyboardPopup = new KeyboardHeightWatcher(activity);
                        keyboardPopup.setOnHeightChangedListener(new KeyboardHeightWatcher.OnHeightChangedListener() {
                            // Shifts the container up so the focused input stays above the keyboard.
                            public void onHeightChanged(int keyboardHeight, int visibleHeight) {
                                if (fragmentContainer == null) {
                                    return;
                                }

                                try {
                                    // Worked example: translation -50, focused field at window y
                                    // 700 and height 60 gives an untranslated bottom of
                                    // 760+50=810. With visibleHeight 600, transY is -210, and the
                                    // untranslated top 750-210=540 is not above 0, so the target
                                    // is -210.
                                    int translationY = (int) fragmentContainer.getTranslationY();
                                    int target = 0;
                                    if (keyboardHeight > 0) {
                                        View focus = fragmentContainer.findFocus();
                                        if (focus instanceof EditText) {
                                            int[] location = new int[2];
                                            focus.getLocationInWindow(location);
                                            int focusBottom = location[1] + focus.getHeight();
                                            focusBottom -= translationY;
                                            if (focusBottom > visibleHeight) {
                                                int transY = visibleHeight - focusBottom;
                                                // A shift that would push the field's top above the
                                                // window edge is refused, so the target stays 0.
                                                if (location[1] - translationY + transY >= 0) {
                                                    target = transY;
                                                }
                                            }
                                        }
                                    }

                                    // A hidden keyboard or a non-text focus gives target 0, so the
                                    // container slides back. An unchanged target starts no
                                    // animation.
                                    if (target != translationY) {
                                        fragmentContainer.animate()
                                                .setDuration(120L)
                                                .translationY((float) target)
                                                .start();
                                    }
                                } catch (Exception exception) {
                                    Logger2.log(exception);
                                }
                            }
                        });
                        // Showing the watcher is posted to the root view's message queue rather
                        // than done inline.
                        rootView.post(new Runnable() {
                            public void run() {
                                try {
                                    if (keyboardPopup != null) {
                                        keyboardPopup.showAtLocation(rootView, 0, 0, 0);
                                        keyboardPopup.setObserving(true);
                                    }
                                } catch (Exception exception) {
                                    Logger2.log(exception);
                                }
                            }
                        });
                    }
                } else if (keyboardPopup != null) {
                    // Observation stops before dismissal, and the field is cleared so a later
                    // enable builds a fresh watcher.
                    keyboardPopup.setObserving(false);
                    keyboardPopup.dismiss();
                    keyboardPopup = null;
                }
            } catch (Exception exception) {
                Logger2.log(exception);
            }
        }
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Passes a null result, so only resultMode chooses the code and no order extras are added.
     */
    public void finishWithoutResult(Activity activity) {
        this.setActivityResult(null, activity);
        activity.finish();
    }

    public void pushFragmentReverse(Fragment fragment, Activity activity) {
        showFragment(fragment, R.animator.mumu_sdk_slide_in_left_new,
                R.animator.mumu_sdk_slide_out_right_new, false, activity);
    }

    /**
     * Registers this page, which onDestroy removes again, then inflates the launch layout and
     * caches the two views every helper relies on. The subclass then handles the intent.
     */
    public void initLaunchView(Intent intent, Activity activity) {
        if (activity == null) {
            return;
        }

        NavigatorManager.getInstance().addPage(this);
        activity.setContentView(ResourceHelper.getResId("layout", "mumu_sdk_activity_launch"));
        rootView = activity.findViewById(ResourceHelper.getResId("id", "mumu_sdk_root_view"));
        fragmentContainer = activity.findViewById(ResourceHelper.getResId("id", "mumu_sdk_fragment_container"));
        if (intent != null) {
            handleIntent(intent, activity);
        }
    }

    public void finishWithResult(PayResult payResult, Activity activity) {
        setActivityResult(payResult, activity);
        activity.finish();
    }

    public void popBackStackTo(String backStackName, Activity activity) {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack(backStackName, 0);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Same tag as showFragment but with no animation and no back-stack entry; the fragment manager
     * is not null-checked here.
     */
    public void replaceFragment(Fragment fragment, Activity activity) {
        if (fragment != null && activity != null) {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(ResourceHelper.getResId("id", "mumu_sdk_fragment_container"), fragment, "mumu_sdk_fragment");
            transaction.commit();
        }
    }

    /**
     * The cancel is delivered through the same queued onLogin path as a success, carrying the
     * given message.
     */
    public void loginCancel(String message, Activity activity) {
        final MuMuLoginInfo loginInfo = new MuMuLoginInfo();
        loginInfo.setSource(101);
        loginInfo.setCode(1);
        loginInfo.setMsg(message);
        Logger2.log("[app <-- sdk] gameInfo cancel");
        addPendingRunnable(new Runnable() {
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
            }
        });
        finishWithoutResult(activity);
    }

    public void handlePayResult(PayResult result, Activity activity) {
        onPayResult(result, true, activity);
    }

    /**
     * Returns false for IDLE so the caller handles the exit. Otherwise it maps CANCELED or PAYING
     * to CANCELED, SUCCESS to SUCCESS and any other state to FAILED, then reports and finishes.
     */
    public boolean finishWithPayState(Activity activity) {
        if (payState == PayStatus.IDLE) {
            return false;
        } else {
            PayResult result = PayResult.FAILED;
            if (payState == PayStatus.CANCELED
                    || payState == PayStatus.PAYING) {
                result = PayResult.CANCELED;
            } else if (payState == PayStatus.SUCCESS) {
                result = PayResult.SUCCESS;
            }

            handlePayResult(result, activity);
            return true;
        }
    }

    public void finishActivityNow(Activity activity) {
        // Set before activity.finish() so any finish(Activity) call reached from here returns
        // false. The zero transition skips the system animation after the SDK's own slide.
        finishing = true;
        activity.finish();
        Logger2.log(new Object[]{"finish BaseActivityApiImpl"});
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Order matters: the result is set on every call, but the finished latch makes the queue drain
     * and exit slide happen once. The queued callbacks are posted to rootView ahead of
     * finishActivityNow, so they run after activity.finish() has been called.
     */
    @Override
    public boolean finish(final Activity activity) {
        checkInitialized();

        if (finishing) {
            return false;
        } else {
            setActivityResult(null, activity);
            if (finished) {
                return true;
            }

            finished = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (pendingRunnables != null) {
                        for (Runnable runnable : pendingRunnables) {
                            if (runnable != null) {
                                rootView.post(runnable);
                            }
                        }

                        pendingRunnables.clear();
                    }

                    finishActivityNow(activity);
                }
            };

            // Without an entry slide there is nothing to reverse, so the exit runs at once;
            // otherwise a 300 ms backward slide runs first.
            if (!entryAnimated) {
                runnable.run();
            } else {
                animateSlideWithCallback(false, 300, runnable);
            }

            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data, Activity activity) {
        checkInitialized();
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag("mumu_sdk_fragment");
            if (fragment != null) {
                // Only the low 16 bits of the request code are passed on, e.g. 0x10005 becomes 5.
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
        }
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        checkInitialized();
        if (activity == null) {
            return false;
        }

        // Returns true only when the tagged fragment implements FragmentBackHandler and consumes
        // the press.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        return fragment instanceof FragmentBackHandler
                ? ((FragmentBackHandler) fragment).onBackPressed()
                : false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Failures setting up the application or resources are printed and do not stop creation;
        // checkInitialized may still throw afterwards.
        try {
            MuMuApiImpl.setApplication(activity.getApplication());
            ResourceHelper.init(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        this.checkInitialized();
        initialized = true;
        Intent intent = activity.getIntent();
        if (intent == null) {
            // With no intent the activity closes straight away, with no layout and no result set.
            this.finishActivityNow(activity);
        } else {
            // The title and fullscreen flags are requested before initLaunchView calls
            // setContentView, as Android requires for window features.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.initLaunchView(intent, activity);
            // Skipped when handleIntent already started finishing, so no entry slide plays on a
            // closing screen.
            if (!finished && !entryAnimated) {
                animateSlide(true, 300);
                entryAnimated = true;
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        checkInitialized();
        NavigatorManager.getInstance().removePage(this);
        // Detaches the floating ball only when its view belongs to this activity.
        FloatingBallManager.FloatingBallWindow window = FloatingBallManager.getInstance().getFloatingWindow();
        if (window != null) {
            View view = window.getBallView();
            if (view != null) {
                Activity activity1 = DimenUtil.getActivity(view.getContext());
                if (activity1 == activity) {
                    window.detach();
                }
            }
        }
    }

    @Override
    public void onLowMemory(Activity activity) {
        this.checkInitialized();
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        checkInitialized();
        // Replaces the stored intent so getIntent returns the newest one.
        activity.setIntent(intent);
        // If onCreate never ran, the launch view is built from this intent; otherwise only the
        // subclass handles it.
        if (!initialized) {
            initialized = true;
            initLaunchView(intent, activity);
        } else if (intent != null) {
            handleIntent(intent, activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        checkInitialized();
        // Added in onResume and removed here, so ActivityCollector holds this activity only while
        // it is resumed.
        ActivityCollector.removeActivity(activity);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        this.checkInitialized();
    }

    @Override
    public void onResume(Activity activity) {
        checkInitialized();
        ActivityCollector.addActivity(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, Activity activity) {
        this.checkInitialized();
    }

    @Override
    public void onStart(Activity activity) {
        checkInitialized();
    }

    @Override
    public void onStop(Activity activity) {
        checkInitialized();
    }
}
