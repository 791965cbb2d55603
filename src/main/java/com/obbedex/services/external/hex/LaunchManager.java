/*
 * Starts one launcher activity with an integer "launch_type" extra and, on the activity side,
 * turns that type into a dialog-sized window showing one fragment: login, order/goods, user center
 * pages, exit, settings menu, message center or privacy text. The static launch methods are the
 * caller's half: each builds an explicit intent for the same activity class, and the fragment
 * variants start it through startActivityFromFragment with request codes 1, 2 or 3. handleIntent
 * is the receiving half: it reads the type, sizes the window, sets a result mode and replaces the
 * fragment. Fragments share resultCode, finished2 and accountCount with this manager through the
 * callbacks object, and storeModel follows the activity from initLaunchView to onDestroy.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obbedex.services.core.ActivityStoreModel;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.view.FloatingBallManager;

/**
 * One instance serves one launcher activity: the constructor keeps the activity, and every handler
 * method also receives an activity parameter.
 */
public class LaunchManager extends BaseActivityApi {
    /**
     * Bound to the main looper; its queue is cleared in onDestroy so messages posted through
     * getMainHandler do not run after the activity is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Gives fragments read and write access to this manager's result code, finished flag and
     * account count, plus the IO and main handlers, so they can report an outcome without holding
     * a reference to the manager.
     */
    private final AgreementCallback callbacks = new AgreementCallback() {

        @Override
        public Handler getIoHandler() {
            // Delegates to storeModel, which initLaunchView starts and onDestroy stops.
            return LaunchManager.this.storeModel.getIOHandler();
        }

        @Override
        public void setResultCode(int resultCode) {
            LaunchManager.this.resultCode = resultCode;
        }

        @Override
        public void onCancel(Activity activity) {
            // A null activity is ignored. Otherwise the cancel is reported with the localized
            // cancel text before the activity finishes, and any exception is only logged, so a
            // missing string resource cannot crash the cancel path.
            if (activity != null) {
                try {
                    loginCancel(
                            activity.getString(ResourceHelper.getResId("string",
                                    "mumu_sdk_login_cancel")), activity);
                    activity.finish();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }

        }

        @Override
        public void setFinished(boolean finished) {
            LaunchManager.this.finished2 = finished;
        }

        @Override
        public int getResultCode() {
            return LaunchManager.this.resultCode;
        }

        @Override
        public boolean isFinished() {
            return LaunchManager.this.finished2;
        }

        @Override
        public Handler getMainHandler() {
            return LaunchManager.this.mainHandler;
        }

        @Override
        public int getBackStackCount() {
            // Counts the back stack of the manager's own activity, not of an activity passed to
            // another callback.
            return LaunchManager.this.activity.getFragmentManager().getBackStackEntryCount();
        }

        @Override
        public void updateAccountCount(int count) {
            // Written by fragments; this class only stores the value.
            LaunchManager.this.accountCount = count;
        }
    };
    private final ActivityStoreModel storeModel = new ActivityStoreModel();
    /**
     * Stays false until a fragment calls setFinished(true).
     */
    private boolean finished2 = false;
    /**
     * Starts at 0 until a fragment sets it through the callbacks.
     */
    private int resultCode = 0;
    private int accountCount = 0;
    private final Activity activity;

    public LaunchManager(Activity mActivity) {
        super(mActivity);
        this.activity = mActivity;
    }

    /**
     * A null activity returns silently, with no intent started and no error. Otherwise the call
     * carries no extras.
     */
    public static void launchWithType(Activity context, int launchType) {
        if (context == null) {
            return;
        }
        launchWithTypeAndExtras(context, launchType, null);
    }

    /**
     * launch_type is put first and the bundle merged after it, so a "launch_type" key inside the
     * bundle wins: a bundle holding launch_type 3 turns a call with type 1 into a user-center
     * launch.
     */
    public static void launchWithTypeAndExtras(Activity context, int launchType,
                                               Bundle bundle) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", launchType);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        // Passing 0 for both animations makes the dialog activity appear without a transition.
        context.overridePendingTransition(0, 0);
    }

    public static void launchWithExtras(Activity context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtras(bundle);
        // Put after the bundle, so the type is always 1 (login) whatever the bundle holds, unlike
        // launchWithTypeAndExtras.
        intent.putExtra("launch_type", 1);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Type 7; showPrivacyDialog reads the text back from "launch_privacy_content".
     */
    public static void launchPrivacy(Activity context, String content) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 7);
        intent.putExtra("launch_privacy_content", content);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Type 2, handled by handleLogin, which builds a PayContext from these extras. pay_type
     * defaults to 1 there when absent.
     */
    public static void launchPay(Activity context, String orderId,
                                 String productId, String productName, String price,
                                 String callbackUrl, String customData, String serverId, String roleId,
                                 int payType) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", orderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("pay_type", payType);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * A null launcher logs an error and returns. The result comes back to the launcher with
     * request code 3.
     */
    public static void launchMessage(ILifecycleStartActivity parentFragment,
                                     Context context) {
        if (parentFragment == null) {
            Logger2.error(new Object[]{"launchMessage fail,launcher is null"});
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 6);
        parentFragment.startActivityFromFragment(intent, 3);
    }

    /**
     * Sends the same order extras as launchPay plus coin amounts and a nested bundle, and starts
     * through the fragment launcher with request code 1.
     */
    public static void launchPayFragment(ILifecycleStartActivity parentFragment,
                                         Context context, String orderId, String productId, String productName,
                                         String price, String callbackUrl, String customData, String serverId,
                                         String roleId, int payType, int payCoin, int freeCoin,
                                         String coinBalance, String customRechargeAmount, Bundle bundle) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context,
                "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", orderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_coin", payCoin);
        intent.putExtra("free_coin", freeCoin);
        intent.putExtra("custom_other_data", bundle);
        // The two optional strings are only added when non-empty, so the receiver sees the key
        // missing rather than an empty value.
        if (!TextUtils.isEmpty(coinBalance)) {
            intent.putExtra("coin_balance", coinBalance);
        }
        if (!TextUtils.isEmpty(customRechargeAmount)) {
            intent.putExtra("custom_recharge_amount", customRechargeAmount);
        }
        parentFragment.startActivityFromFragment(intent, 1);
    }

    /**
     * Type 5 opens the settings menu in showNoticeDialog, with request code 2. Any failure while
     * starting is logged, not thrown.
     */
    public static void launchSetting(ILifecycleStartActivity lifeCycleFragment,
                                     Context context) {
        if (lifeCycleFragment == null) {
            Logger2.error(new Object[]{"launchSetting fail,fragment is null"});
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context,
                    "com.obbedex.services.activity.LaunchActivity"));
            intent.putExtra("launch_type", 5);
            lifeCycleFragment.startActivityFromFragment(intent, 2);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Handles type 2. It sets the result mode, validates the order, then checks two login sources
     * before showing the goods page. Any failed login check logs the user out through cancelLogin.
     */
    private void handleLogin(Intent intent, Activity activity) {
        PayContext payContext = new PayContext(intent);
        setPayOrder(payContext);
        // An order whose custom data equals "from_web" uses RESULT_SUCCESS as its result mode;
        // every other order uses 0.
        if ("from_web".equals(payContext.getOrder().customData)) {
            setResultMode(RESULT_SUCCESS);
        } else {
            setResultMode(0);
        }
        int payType = intent.getIntExtra("pay_type", 1);
        // An invalid order only reports a canceled result; the stored login is left untouched.
        if (!payContext.isOrderValid()) {
            handlePayResult(PayResult.CANCELED, activity);
        } else {
            LoginInfo loginInfo = payContext.getLoginInfo();
            PayContext.OrderInfo orderInfo = payContext.getOrder();
            // The login carried by the order must be logged in, and the order must have both an
            // account id and a token. Either empty string counts as a failure.
            if (loginInfo == null || !loginInfo.isLogin() || StringChecks.isAnyEmpty(orderInfo.accountId, orderInfo.accountToken)) {
                cancelLogin(activity);
                return;
            }
            LoginInfo userLoginInfo = UserSessionManager.getInstance().getValidLogin();
            // Second check against the session store: the current valid login needs a token, a
            // game uid and the extra token all non-empty.
            if (userLoginInfo == null || StringChecks.isAnyEmpty(userLoginInfo.getToken(), userLoginInfo.getGameUid(), userLoginInfo.matrixToken)) {
                cancelLogin(activity);
                return;
            }
            // The goods page gets the session's login, not the one parsed from the order.
            replaceFragment(GoodsInfoFragment.newInstance(userLoginInfo, payType), activity);
        }
    }

    private void showPrivacyDialog(Intent intent, Activity activity) {
        Resources resources = activity.getResources();
        String content = intent.getStringExtra("launch_privacy_content");
        Configuration newConfig = resources.getConfiguration();
        // Portrait size follows the screen: a 1080 x 1920 display gives 918 x 1267 pixels, since
        // 1920 × 0.66 = 1267.2 and the cast truncates. Landscape uses fixed dimension resources
        // instead.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            WindowManager cm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int width = (int) (cm.getDefaultDisplay().getWidth() * 0.85f);
            int height = (int) (cm.getDefaultDisplay().getHeight() * 0.66f);
            setDialogSize(width, height, activity);
        } else {
            // 横屏
            int width = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_privacy_dialog_width"));
            int height = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_privacy_dialog_height"));
            setDialogSize(width, height, activity);
        }

        PrivacyFragment privacyFragment = PrivacyFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("privacy_content", content);
        privacyFragment.setArguments(bundle);
        // The privacy page closes with RESULT_FAILED as its result mode.
        setResultMode(RESULT_FAILED);
        replaceFragment(privacyFragment, activity);
    }

    private void cancelLogin(Activity activity) {
        // The logout is queued with addPendingRunnable rather than run here. It marks the stored
        // valid login as logged out, saves it, then reports logout code 205 to the API handler.
        this.addPendingRunnable(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                if (loginInfo != null) {
                    loginInfo.setLogin(false);
                    UserSessionManager.getInstance().storeLogin(loginInfo);
                }
                MuMuApiImpl.getInstance().getHandler().onLogout(205);
            }
        });
        // The canceled result is reported straight away, independent of when the queued logout
        // runs.
        handlePayResult(PayResult.CANCELED, activity);
    }

    private void showUserCenter(Intent intent, Activity activity) {
        Resources resources = activity.getResources();
        int dialogWidth = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width_new"));
        int dialogHeight = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_height_new"));
        setDialogSize(dialogWidth, dialogHeight, activity);
        // launch_action selects the page. An unknown or missing action leaves the current fragment
        // in place.
        String launchAction = intent.getStringExtra("launch_action");
        BaseFragment fragment;
        if ("user_center".equals(launchAction)) {
            fragment = UserCenterFragment.newInstance();
        } else if ("set_psw".equals(launchAction)) {
            fragment = PasswordSettingFragment.newInstance();
        } else if ("change_psw".equals(launchAction)) {
            fragment = ChangePasswordFragment.newInstance();
        } else if ("change_mobile".equals(launchAction)) {
            fragment = new ChangeMobileFragment();
        } else if ("feedback".equals(launchAction)) {
            fragment = FeedbackFragment.newInstance();
        } else if ("my_message".equals(launchAction)) {
            fragment = MessageCenterFragment.newInstance();
        } else if ("coupon".equals(launchAction)) {
            // "coupon" records an analytics event, then opens the wallet on its coupon tab.
            // "wallet" and "coin_recharge" pass the action itself to the wallet.
            AnalyticsEvents.trackEvent("usercenter_bubble");
            fragment = WalletFragment.newInstance("coupon");
        } else if ("gift".equals(launchAction)) {
            fragment = GiftFragment.newInstance();
        } else if ("wallet".equals(launchAction) || "coin_recharge".equals(launchAction)) {
            fragment = WalletFragment.newInstance(launchAction);
        } else {
            fragment = null;
        }
        // an unknown action shows no page but still refreshes the floating ball
        if (fragment != null) {
            replaceFragment(fragment, activity);
        }
        this.addPendingRunnable(new Runnable() {
            @Override
            public void run() {
                FloatingBallManager.getInstance().fetchUserInfo(null);
            }
        });
    }

    private void login(Activity activity) {
        // Sizes are given in dp and converted here, which is why handleIntent calls
        // DisplayUtils.init before dispatching.
        applyDialogStyle(DisplayUtils.dpToPx(640), DisplayUtils.dpToPx(420), true, true, activity);
        // Registers the login callback before any automatic or manual login can finish.
        MuMuApiImpl.getInstance().registerLoginCallback();
        // Token login is only tried when a prior login exists, has a non-empty token and is
        // flagged logged in. Every other case falls through to the login screen.
        if (!UserSessionManager.getInstance().isLoginListEmpty()) {
            LoginInfo loginInfo = UserSessionManager.getInstance().getPriorLogin();
            if (loginInfo != null) {
                if (TextUtils.isEmpty(loginInfo.getToken()) || !loginInfo.isLogin()) {
                    showMainFragment(activity);
                    return;
                } else {
                    ProgressDialog progressDialog = ProgressDialog
                            .createWithText(activity, activity.getString(
                                    ResourceHelper.getResId("string",
                                            "mumu_sdk_login_loading")));
                    // The token login returns at once while its callback finishes later. Every
                    // callback path dismisses the progress dialog; success notifies the caller,
                    // while logout and failure fall back to the login screen.
                    LoginHelper.loginByToken(activity,
                            loginInfo.getToken(),
                            new LoginHelper.LoginCallback() {

                                @Override
                                public void onFinished() {
                                    progressDialog.dismiss2();
                                }

                                @Override
                                public void onLoginSuccess(MuMuLoginInfo info) {
                                    progressDialog.dismiss2();
                                    notifyLoginSuccess(info, activity);
                                }

                                @Override
                                public void onLogout(String errorMsg) {
                                    progressDialog.dismiss2();
                                    showMainFragment(activity);
                                }

                                @Override
                                public void onLoginFailed(String errorMsg) {
                                    progressDialog.dismiss2();
                                    showMainFragment(activity);
                                }
                            });
                    // Returning here keeps the login screen hidden while the token login is
                    // pending.
                    return;
                }
            }
        }
        // Reached when the login list is empty or getPriorLogin returns null.
        showMainFragment(activity);
    }

    private void showMessage(Activity activity) {
        Resources resources = activity.getResources();
        int dialogWidth = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width_new"));
        int dialogHeight = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_height_new"));
        setDialogSize(dialogWidth, dialogHeight, activity);

        MessageCenterFragment messageCenterFragment = MessageCenterFragment.newInstance();
        Bundle bundle = new Bundle();
        // "from" is 1 here and also in showNoticeDialog; showMainFragment uses 0 for the
        // share-login page.
        bundle.putInt("from", 1);
        messageCenterFragment.setArguments(bundle);
        // Message center closes with RESULT_FAILED, like the privacy page.
        setResultMode(RESULT_FAILED);
        replaceFragment(messageCenterFragment, activity);
    }

    private void showExitDialog(Activity activity) {
        Resources resources = activity.getResources();
        int width = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_exit_dialog_width"));
        int height = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_exit_dialog_height"));
        setDialogSize(width, height, activity);
        ExitFragment exitFragment = ExitFragment.newInstance();
        // The exit page keeps whatever result mode is already set.
        replaceFragment(exitFragment, activity);
    }

    private void showNoticeDialog(Activity activity) {
        Resources resources = activity.getResources();
        int dialogWidth = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width_new"));
        int dialogHeight = resources.getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_height_new"));
        // Uses applyDialogStyle with two flags, unlike the plain setDialogSize calls of the other
        // user-center pages.
        applyDialogStyle(dialogWidth, dialogHeight, true, false, activity);

        UserCenterMenuFragment ucMenuFragment = UserCenterMenuFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        ucMenuFragment.setArguments(bundle);
        // The settings menu closes with RESULT_CANCELED.
        setResultMode(RESULT_CANCELED);
        replaceFragment(ucMenuFragment, activity);
    }

    /**
     * Type 4, shown by showExitDialog.
     */
    public static void launchExit(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity,
                "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 4);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private void showMainFragment(Activity activity) {
        // Any saved shareable login selects the share-login page; without one the SMS login page
        // is shown.
        boolean hasRecord = ShareLoginManager.INSTANCE.hasAnyLoginInfo();
        animateSlide(true, 300);
        Fragment fragment;
        Bundle bundle;
        if (hasRecord) {
            fragment = new ShareLoginFragment();
            // The activity's own extras are reused. A missing bundle is replaced by an empty one
            // so the "from" value can be added. The SMS branch may pass null arguments.
            bundle = activity.getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(BaseFragment.EXTRA_FROM, 0);
        } else {
            fragment = new SmsLoginFragment();
            bundle = activity.getIntent().getExtras();
        }
        fragment.setArguments(bundle);
        replaceFragment(fragment, activity);
    }

    @Override
    public void handleIntent(Intent intent, Activity activity) {
        if (activity == null || intent == null) {
            return;
        }
        DisplayUtils.init(activity);
        // A missing type reads as -1 and, like any number outside 1 to 7, finishes the activity at
        // once in the default branch.
        int launchType = intent.getIntExtra("launch_type", -1);
        switch (launchType) {
            case 1:
                login(activity);
                break;
            case 2:
                handleLogin(intent, activity);
                break;
            case 3:
                showUserCenter(intent, activity);
                break;
            case 4:
                showExitDialog(activity);
                break;
            case 5:
                showNoticeDialog(activity);
                break;
            case 6:
                showMessage(activity);
                break;
            case 7:
                showPrivacyDialog(intent, activity);
                break;
            default:
                finishActivityNow(activity);
        }
    }

    @Override
    public void initLaunchView(Intent intent, Activity activity) {
        super.initLaunchView(intent, activity);
        // Keyboard adjustment is turned on here and turned off again in onDestroy.
        setKeyboardAdjust(true, activity);
        // storeModel must be started before fragments ask the callbacks for the IO handler.
        storeModel.onActivityCreated();
    }

    public AgreementCallback getCallbacks() {
        return callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Only delegates; this manager adds nothing at creation.
        super.onCreate(savedInstanceState, activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Logger2.debug(new Object[]{"LaunchActivity onDestroy"});
        setKeyboardAdjust(false, activity);
        // Failures during teardown are printed and swallowed, so onDestroy always returns.
        // Clearing the main handler drops every pending callback and message.
        try {
            storeModel.onActivityDestroyed();
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory(Activity activity) {
        super.onLowMemory(activity);
        // On low memory the shared WebView pool is destroyed.
        WebViewPool.destroy();
    }

}
