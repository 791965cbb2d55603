/*
 * Page shown after registration or login that displays the numeric user id from its arguments,
 * lets the user copy it, and finishes the login. createView inflates the layout, applies fixed
 * sizes through adjustLayout, and reads the "user_id" and "login_envelope" arguments. The close
 * button, the finish button and the back key all lead to completeLogin, which verifies the saved
 * login reply on a new thread and notifies LoginHelper, or just closes the host when no reply was
 * passed. onCreateView reads the login type and flag used by getPageType and reuses the cached
 * root view.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;

import java.io.Serializable;

/**
 * 用户ID页面。
 */

public class UserIdFragment2 extends LoginFragment implements FragmentBackHandler {

    // 显示视图
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private TextView subtitleView = null;
    private View userIdShadow = null;
    private TextView userIdView = null;
    private TextView copyView = null;
    private MuMuLoadingButtonLayout2 buttonLayout = null;
    private MuMuLoadingButton finishButton = null;

    /**
     * Read from KEY_LOGIN_FROM in onCreateView; the value 5 selects a different pair of page types
     * in getPageType.
     */
    private int loginType = 0;
    /**
     * String form of the "user_id" argument; stays null when that argument is 0 or missing, and
     * copyUserId then does nothing.
     */
    private String userId = null; //用户ID
    /**
     * Login reply from the "login_envelope" argument; when it is null, completeLogin only closes
     * the host.
     */
    private LoginResponse envelope = null;
    /**
     * Read from KEY_IS_BIND_PHONE in onCreateView.
     */
    private boolean fromRegister = false;

    /**
     * Returns null when the inflater or container is missing or inflation fails; the view fields
     * found here may be null and are checked wherever they are used.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }
        View rootView = inflater.inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_user_id2"),
                container, false);
        if (rootView == null) {
            return null;
        }

        titleBar = (TitleBarView2)
                rootView.findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_title_bar_view"));

        subtitleView = (TextView)
                rootView.findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_subtitle_hint"));

        userIdShadow = rootView.findViewById(ResourceHelper.getResId("id",
                "mumu_sdk_user_id_shadow"));

        userIdView = (TextView)
                rootView.findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_user_id"));

        copyView = (TextView)
                rootView.findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_copy_view"));

        buttonLayout = (MuMuLoadingButtonLayout2)
                rootView.findViewById(ResourceHelper.getResId("id",
                        "mumu_sdk_input_button_layout"));
        if (buttonLayout != null) {
            finishButton = buttonLayout.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        }

        // Runs after all findViewById calls because it resizes the views held in these fields.
        adjustLayout();

        if (titleBar != null) {
            titleBar.setTitleResources(
                    ResourceHelper.getResId("string", "mumu_sdk_register_success"),
                    ResourceHelper.getResId("drawable", "mumu_sdk_tip_success"),
                    -1, -1);

            titleBar.setCloseAction(new DimenUtil.Action2() {
                @Override
                public void execute() {
                    completeLogin();
                    reportEvent("关闭按钮");
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
        }

        if (copyView != null) {
            DimenUtil.setOnClickAction(copyView, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    copyUserId();
                    reportEvent("复制");
                }
            });
        }

        if (finishButton != null) {
            finishButton.setText(
                    ResourceHelper.getResId("string", "mumu_sdk_login_finish_space"));

            DimenUtil.setOnClickAction(finishButton, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    completeLogin();
                    reportEvent("完成");
                }
            });
        }

        Bundle args = getArguments();
        if (args != null) {
            // 页面参数
            int uid = args.getInt("user_id");
            // getInt returns 0 for a missing key, so 0 means no id. For example, 123456 becomes
            // the text "123456".
            if (uid != 0) {
                String userIdStr = uid + "";
                if (userIdView != null) {
                    userIdView.setText(userIdStr);
                }
                userId = userIdStr;
            }

            Serializable bundle = args.getSerializable("login_envelope");
            // The instanceof test also skips a null or differently typed argument, leaving
            // envelope null.
            if (bundle instanceof LoginResponse) {
                envelope = (LoginResponse) bundle;
            }
        }

        return rootView;
    }

    /**
     * Starts a new thread that hands the saved reply to onFinish of an ApiResponseCallback bound
     * to mAc, whose overrides below check, apply or report it.
     */
    private void verifyAndLogin(final LoginResponse data) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                new ApiResponseCallback<LoginResponse>(UserIdFragment2.this.mAc) {
                    @Override
                    protected String handleVerify(LoginResponse data) {
                        // The previous mobile number is the one bound to the current valid login,
                        // or an empty string when there is no login or no bound number.
                        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                        String oldMobile = "";
                        if (loginInfo != null && loginInfo.isBindMobile()) {
                            oldMobile = loginInfo.getMobile();
                        }
                        return LoginHelper.handleVerifyResult(UserIdFragment2.this.getActivity(), oldMobile, data);
                    }

                    @Override
                    public void onSuccess(LoginResponse data) {
                        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                        String oldMobile = "";
                        if (loginInfo != null && loginInfo.isBindMobile()) {
                            oldMobile = loginInfo.getMobile();
                        }

                        SdkPrefs.cacheEntryAndOtherUrls(data);

                        // Only the analytics call is skipped for a null reply; notifyLoginResult
                        // still receives it.
                        if(data != null)
                            AnalyticsEvents.reportAccountDevice(data.gameUid, "login_success_sign");
                        LoginHelper.notifyLoginResult(UserIdFragment2.this.mAc, oldMobile, data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Errors are only shown as a toast; the page stays open.
                        ToastUtil.showMessage(UserIdFragment2.this.getActivity(), message);
                    }
                }.onFinish(data);
            }
        }.start();
    }

    private void copyUserId() {
        // Returns silently without a context or a user id. The clipboard label is "ID", the toast
        // is shown after the copy attempt, and any exception is logged.
        Context context = getActivityContext();
        if (context == null) {
            return;
        }
        String uid = userId;
        if (uid == null) {
            return;
        }

        try {
            ClipData clipData = ClipData.newPlainText("ID", uid);
            Object obj = context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (obj instanceof ClipboardManager) {
                ClipboardManager clipboard = (ClipboardManager) obj;
                clipboard.setPrimaryClip(clipData);
            }
            ToastUtil.showText("已复制ID");
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * With a saved reply the login is verified and completed; without one the host is simply
     * closed, and nothing happens if there is no host.
     */
    private void completeLogin() {
        LoginResponse loginEnvelope = envelope;
        if (loginEnvelope != null) {
            verifyAndLogin(loginEnvelope);
        } else {
            AgreementCallback callback = getLoginHost();
            if (callback != null) {
                callback.close(mAc);
            }
        }
    }

    private void adjustLayout() {
        // All sizes are converted from dp once here. Only views whose parameters are
        // MarginLayoutParams get new margins or sizes; for example, the id box becomes 340 by 106
        // dp with a 24 dp top margin, and the button 340 by 36 dp with a 46 dp top margin.
        final int padV4 = DisplayUtils.dpToPx(4);
        final int padH6 = DisplayUtils.dpToPx(6);
        final int margin8 = DisplayUtils.dpToPx(8);
        final int padH12 = DisplayUtils.dpToPx(12);

        final int height18 = DisplayUtils.dpToPx(18);
        final int width20 = DisplayUtils.dpToPx(20);
        final int height21 = DisplayUtils.dpToPx(21);

        final int height24 = DisplayUtils.dpToPx(24);
        final int height32 = DisplayUtils.dpToPx(32);
        final int height36 = DisplayUtils.dpToPx(36);

        final int height46 = DisplayUtils.dpToPx(46);
        final int height58 = DisplayUtils.dpToPx(58);

        final int width340 = DisplayUtils.dpToPx(340);
        final int width106 = DisplayUtils.dpToPx(106);

        // 调整视图间距，最小高度。
        if (subtitleView != null) {
            ViewGroup.LayoutParams layout = subtitleView.getLayoutParams();
            if (layout instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) layout;
                l.topMargin = height18;
                subtitleView.setLayoutParams(layout);
            }
            subtitleView.setMinHeight(height24);
            DisplayUtils.setTextSize(subtitleView, 16);
        }

        if (userIdShadow != null) {
            ViewGroup.LayoutParams layout = userIdShadow.getLayoutParams();
            if (layout instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) layout;
                l.width = width340;
                l.height = width106;

                l.topMargin = height24;
                userIdShadow.setLayoutParams(layout);
            }
        }

        if (userIdView != null) {
            ViewGroup.LayoutParams layout = userIdView.getLayoutParams();
            if (layout instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) layout;
                l.topMargin = margin8;
                userIdView.setLayoutParams(layout);
            }
            userIdView.setMinHeight(height58);
            DisplayUtils.setTextSize(userIdView, 40);
        }

        if (copyView != null) {
            ViewGroup.LayoutParams layout = copyView.getLayoutParams();
            if (layout instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) layout;
                l.bottomMargin = margin8;
                copyView.setLayoutParams(layout);
            }
            // 对齐图标。
            copyView.setPadding(padH12, padV4, padH12, padV4);
            copyView.setMinHeight(height32);
            copyView.setCompoundDrawablePadding(padH6);

            Resources res = copyView.getResources();
            if (res != null) {
                Drawable drawable = res.getDrawable(
                        ResourceHelper.getResId("drawable", "mumu_sdk_icon_copy"));
                if (drawable != null) {
                    // The copy icon is drawn at 20 by 21 dp to the left of the text, 6 dp from it.
                    drawable.setBounds(0, 0, width20, height21);
                    copyView.setCompoundDrawables(drawable, null, null, null);
                }
            }

            DisplayUtils.setTextSize(copyView, 16);
        }

        if (buttonLayout != null) {
            ViewGroup.LayoutParams layout = buttonLayout.getLayoutParams();
            if (layout instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) layout;
                l.width = width340;
                l.height = height36;

                l.topMargin = height46;
                buttonLayout.setLayoutParams(layout);
            }
        }
    }

    @Override
    public int getPageType() {
        if (loginType == 5) {
            return fromRegister ? 9 : 13;
        }
        return fromRegister ? 10 : 14;
    }

    @Override
    public boolean onBackPressed() {
        completeLogin();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read on every call, even when the cached view is reused, so
        // getPageType reflects the current arguments.
        Bundle args = getArguments();
        if (args != null) {
            loginType = args.getInt(KEY_LOGIN_FROM, 0);
            fromRegister = args.getBoolean(KEY_IS_BIND_PHONE, false);
        }

        // A reused view is detached from its old parent first, as in the SMS login page; if
        // building throws, rootView stays null and is built again next time.
        if (rootView != null) {
            ViewParent vp = rootView.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup parent = ((ViewGroup) vp);
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        } else {
            try {
                rootView = createView(inflater, container);

            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportPageView();
    }
}
