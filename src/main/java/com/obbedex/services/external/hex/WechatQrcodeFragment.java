/*
 * Shows a WeChat QR code and polls the server until the scan is confirmed, in one of three flows
 * chosen by the mode read from the "from" argument. Mode 2 binds WeChat to the signed-in account,
 * mode 3 verifies identity before a password, pay-password or phone change, and any other value
 * runs QR login. onCreateView builds the view once and calls requestQrcode, whose per-mode request
 * ends in handleQrcodeResult; that stores the ticket, loads the image and calls startPolling.
 * startPolling waits five seconds on a new thread, then sends the per-mode result request. A 1302
 * reply re-arms polling on the UI thread, other replies succeed and move on, and errors go to
 * handleError, while the show methods switch one shared result area between loading, success,
 * failure and warning.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

/**
 * 微信二维码扫描界面
 */

public class WechatQrcodeFragment extends BaseFragment implements FragmentBackHandler {

    private ImageView qrcodeView;

    private TextView tipView;

    private TextView refreshView;

    private ImageView resultView;

    private View loadingLayout;

    /**
     * Flow selector, 0 when the argument is absent; 2 is bind, 3 is verify, and every other value
     * takes the login branches of initViews, requestQrcode and startPolling.
     */
    private int mode;

    /**
     * WeChat ticket from the latest QR response; it starts empty, and startPolling refuses to poll
     * while it is empty.
     */
    private String ticket = "";

    /**
     * Kept across view recreation, so onCreateView reuses the inflated layout, its QR image and
     * any polling in progress instead of requesting a new code.
     */
    protected View rootView;

    /**
     * Used only in mode 3: it picks the title in initViews, is sent with the QR request, and
     * chooses the next screen in handleVerifyResult. The handled values are psw_change,
     * pay_psw_change and mobi_bind.
     */
    private String verifyType;

    /**
     * Passed on under FROM_TAG to the screen opened after a successful verify.
     */
    private String fromTag;

    /**
     * Must run after rootView is assigned, because setupTitleBar reads the title bar from rootView
     * rather than from the view argument.
     */
    private void initViews(View view) {
        qrcodeView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_qrcode_view"));
        tipView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_login_tip"));
        loadingLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_loading_layout"));
        resultView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_result_view"));
        refreshView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_refresh_view"));
        TitleBarView titleBarView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));

        switch (mode) {
            default:
                titleBarView.showBackTitleNew(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }, getString(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_wechat")));

                if (ClientFeatureFlags.isLoginCloseDisabled()) {
                    titleBarView.hideCloseButton();
                }

                // In the login flow, close reports a login cancel when the activity API exists and
                // then finishes the activity in either case.
                titleBarView.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivityApi baseActivityApi = getBaseActivityApi();
                        if (baseActivityApi != null) {
                            // 取消登录
                            baseActivityApi.loginCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")), mAc);
                        }
                        mAc.finish();
                    }
                });
                AnalyticsEvents.trackEvent("login_wechat_page");
                break;
            case 2:
                setupTitleBar(ResourceHelper.getResId("string", "mumu_sdk_user_center_wechat_title"));
                break;
            case 3:
                int resId = ResourceHelper.getResId("string", "mumu_sdk_user_center_wechat_verify");
                // The title starts as the generic verify string, and a verify type matching no
                // case keeps it.
                switch (verifyType) {
                    case "psw_change":
                        resId = ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_title");
                        break;

                    case "pay_psw_change":
                        UserInfo2 userInfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance()
                                .getUid());
                        // A sub-account whose pay password is set gets the modify-pay-password
                        // title; a missing sub-account or an unset flag gets the other string.
                        resId = ResourceHelper.getResId("string",
                                userInfo != null && userInfo.isSetPayPsw() ? "mumu_sdk_user_center_modify_pay_password"
                                        : "mumu_sdk_sdk_pay_pws_verify_fail_content");
                        break;

                    case "mobi_bind":
                        resId = ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone");
                        break;
                    default:
                        break;
                }
                setupTitleBar(resId);
                break;
        }

        updateTip();

        // setCompoundDrawables draws a drawable at its current bounds, so the bounds are set to
        // the square refresh size first.
        Drawable drawable = getResources().getDrawable(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_qrcode_refresh"));
        int drawableSize = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                "mumu_sdk_login_wechat_refresh_size"));
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        refreshView.setCompoundDrawables(drawable, null, null, null);

        // Refresh restores the mode tip and requests a new QR code; on success this replaces the
        // ticket and starts a new polling cycle.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTip();
                requestQrcode();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every call. Without a bundle, mode keeps its last value, which is
        // 0 at first, and verifyType and fromTag stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("from", 0);
            verifyType = bundle.getString("verify_type", "");
            fromTag = bundle.getString(FROM_TAG, "");
        }

        // The QR request is made only when the layout is first inflated; a reused rootView keeps
        // its current code and state.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_wechat_login"), container, false);
            initViews(rootView);
            requestQrcode();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // The old parent may still hold the view in a pending transition, so that
                // transition is ended and the view detached before it is returned to be attached
                // again.
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // This reporting and the two LegacySdkApi calls run on every view creation, including
        // reuse of rootView.
        EventReporter.reportPageView(3, LoginFragment.getPageNameById(3));
        LegacySdkApi.clearUser("微信二维码页面");
        LegacySdkApi.saveCredentials("微信账号", "微信账号-通过身份验证");
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        // Returning true marks the back press as handled, so navigation is left to goBack.
        return true;
    }

    private void requestQrcode() {
        switch (mode) {
            default:
                requestLoginQrcode();
                break;
            case 2:
                requestBindWechat();
                break;
            case 3:
                requestVerifyQrcode();
                break;
        }
    }

    private void requestLoginQrcode() {
        // The callbacks below need an activity, so a detached fragment reports a failed page view
        // and stops.
        if (getActivity() == null) {
            EventReporter.reportResult(false,
                    1, "当前页面已经销毁");
            hideLoading();
            return;
        }
        showLoading();
        // The QR request waits for a device id; a failure there is shown through handleError with
        // the helper's message and code.
        LoginHelper.ensureDeviceId(getActivity(), new LoginHelper.ReadyCallback() {
            @Override
            public void onReady(String deviceId) {
                // Checked again because the fragment may have been detached while the device id
                // was obtained.
                if (getActivity() == null) {
                    EventReporter.reportResult(false,
                            1, "当前页面已经销毁");
                    hideLoading();
                    return;
                }
                ApiResponseCallback<NameQueryResponse> callback = new ApiResponseCallback<NameQueryResponse>(
                        getActivity()) {
                    @Override
                    public void onSuccess(NameQueryResponse response) {
                        handleQrcodeResult(response);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        EventReporter.reportResult(false, code, msg);
                    }
                };

                // Only the QR URL and ticket of the reply are used, both through
                // handleQrcodeResult.
                HttpApi.getInstance().fetchLoginHistory(callback);
            }
            @Override
            public void onFail(int code, String msg) {
                handleError(msg, code);
            }
        });
    }

    /**
     * 获取用于查询微信绑定结果的 ticket，微信扫描时候要使用的二维码
     */
    private void requestBindWechat() {
        // Binding needs a valid login because the request carries its token; without one nothing
        // is requested.
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        if (getActivity() == null || loginInfo == null) {
            hideLoading();
            EventReporter.reportResult(false,
                    1, "当前页面已经销毁");
            return;
        }
        showLoading();
        ApiResponseCallback<NameQueryResponse> callback = new ApiResponseCallback<NameQueryResponse>(
                getActivity()) {
            @Override
            public void onSuccess(NameQueryResponse response) {
                LegacySdkApi.saveCredentials("微信账号", "微信账号-完成微信账号绑定");
                handleQrcodeResult(response);
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                EventReporter.reportResult(false, code, msg);
            }
        };
        HttpApi.getInstance().fetchNameQuery(loginInfo.getToken(), callback);
    }

    /**
     * 获取用于查询微信验证结果的 ticket，微信扫描时候要使用的二维码
     */
    private void requestVerifyQrcode() {
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        // An empty verifyType stops here with a failed report, because the server request carries
        // it.
        if (getActivity() == null || loginInfo == null || verifyType.isEmpty()) {
            EventReporter.reportResult(false,
                    1, "当前页面已经销毁");
            hideLoading();
            return;
        }
        showLoading();
        ApiResponseCallback<NameQueryResponse> callback = new ApiResponseCallback<NameQueryResponse>(
                getActivity()) {
            @Override
            public void onSuccess(NameQueryResponse response) {
                handleQrcodeResult(response);
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                EventReporter.reportResult(false, code, msg);
            }
        };
        HttpApi.getInstance().submitIdentity(loginInfo.getToken(), verifyType, callback);
    }

    /**
     * All three QR request paths end here. Loading is hidden first, so the early return leaves no
     * QR image and no polling when the URL, ticket or activity is missing.
     */
    private void handleQrcodeResult(NameQueryResponse response) {
        hideLoading();
        final String qrCodeUrl = response.getQrcodeUrl();
        String wechatTicket = response.getWechatTicket();
        if (qrCodeUrl == null || wechatTicket == null || getActivity() == null) {
            return;
        }
        // The ticket is stored before the image loads, so the result requests always send the
        // ticket from the latest QR response.
        ticket = wechatTicket;
        new ImageLoader(getActivity()).loadWithCallback(qrCodeUrl, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                qrcodeView.setImageBitmap(bitmap);
                updateTip();
                // Polling starts only after the image is shown; a failed image load shows an error
                // and never polls.
                startPolling();

                // 微信扫描二维码页面展示成功事件上报
                EventReporter.reportResult(true, 0, "");
            }

            @Override
            public void onFail() {
                showQrcodeError();

                // 微信扫描二维码页面展示失败事件上报
                EventReporter.reportResult(false, 1, "加载二维码图片链接失败");
            }
        });
    }

    /**
     * Each call makes one result request after a five-second wait on a fresh thread. Further
     * rounds happen only when a result handler sees 1302 and calls this again, so there is never
     * more than one live cycle per ticket.
     */
    private void startPolling() {
        if (ticket.isEmpty()) {
            handleError(null, -1);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is only logged, and the request still goes out early.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger2.logError(e);
                }
                // If the fragment was detached during the wait, the cycle ends with the mode's
                // default failure message.
                if (getActivity() == null) {
                    handleError(null, -1);
                    return;
                }
                switch (mode) {
                    default:
                        requestLoginResult();
                        break;
                    case 2:
                        requestBindResult();
                        break;
                    case 3:
                        requestVerifyResult();
                        break;
                }
            }
        }).start();
    }

    private void requestLoginResult() {
        ApiResponseCallback<LoginResponse> callback = new ApiResponseCallback<LoginResponse>(
                getActivity()) {
            // Runs when the login reply needs identity handling; the helper's returned string is
            // passed back to the callback class.
            @Override
            protected String handleVerify(final LoginResponse response) {
                // 通过二维码认证身份成功
                AnalyticsEvents.trackEvent("login_wechat_auth_success");
                return LoginHelper.handleVerifyResult(getActivity(), "", response);
            }

            @Override
            public void onSuccess(LoginResponse response) {
                handleLoginResult(response);
            }

            @Override
            public void onError(int code, String msg) {
                AnalyticsEvents.trackEvent("login_wechat_auth_fail");
                AnalyticsEvents.trackEvent("login_wechat_fail");
                handleError(msg, code);
            }
        };

        // Polls the login result with the stored ticket; the reply goes to handleLoginResult.
        HttpApi.getInstance().fetchTicketByUuid(ticket, callback);
    }

    /**
     * Needs a valid login, as the bind request carries its token along with the ticket.
     */
    private void requestBindResult() {
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        if (getActivity() == null || loginInfo == null) {
            handleError(null, -1);
            return;
        }
        ApiResponseCallback<BaseResponse> callback = new ApiResponseCallback<BaseResponse>(
                getActivity()) {
            @Override
            public void onSuccess(BaseResponse response) {
                handleBindResult(response);
            }

            @Override
            public void onError(int code, String msg) {
                AnalyticsEvents.trackEvent("account_wechat_bind_fail");
                handleError(msg, code);
            }
        };
        HttpApi.getInstance().submitBindAccount(loginInfo.getToken(), ticket, callback);
    }

    /**
     * Needs a valid login; the reply, typed as WechatTicketParams, carries the ticket handed to
     * the next screen.
     */
    private void requestVerifyResult() {
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        if (getActivity() == null || loginInfo == null) {
            handleError(null, -1);
            return;
        }
        ApiResponseCallback<WechatTicketParams> callback = new ApiResponseCallback<WechatTicketParams>(
                getActivity()) {
            @Override
            public void onSuccess(WechatTicketParams response) {
                handleVerifyResult(response);
            }

            @Override
            public void onError(int code, String msg) {
                handleError(msg, code);
            }
        };
        HttpApi.getInstance().fetchOrderByRole(loginInfo.getToken(), ticket, callback);
    }

    /**
     * The reply code picks the outcome: 3002 goes to phone binding, 1302 means the scan is not yet
     * confirmed, and every other code is treated as a completed login.
     */
    private void handleLoginResult(LoginResponse entity) {
        switch (entity.code) {
            default:
                // 通过二维码认证身份成功
                AnalyticsEvents.trackEvent("login_wechat_auth_success");
                AnalyticsEvents.trackEvent("login_wechat_success");
                showSuccess(entity.msg);
                SdkPrefs.cacheEntryAndOtherUrls(entity);
                LoginHelper.notifyLoginResult(mAc, "", entity);
                break;
            case 3002:
                // 通过二维码认证身份成功
                AnalyticsEvents.trackEvent("login_wechat_auth_success");
                openBindMobile(entity);
                break;
            // Polling restarts through the UI thread, as this may run off it, and stops quietly if
            // the activity is gone.
            case 1302:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPolling();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Caches the login reply's data and hands its ticket and uid to BindPhoneFragment with theme 1
     * and bind_type 4. The verify flow, by contrast, uses theme 2 and bind_type 2.
     */
    private void openBindMobile(LoginResponse response) {
        AnalyticsEvents.trackEvent("login_wechat_to_bind_mobile");
        SdkPrefs.cacheEntryAndOtherUrls(response);
        showSuccess(response.msg);
        String bindTicket = response.ticket;
        int uid = response.uid;
        Bundle bundle = new Bundle();
        bundle.putInt("theme", 1);
        bundle.putInt("bind_type", 4);
        bundle.putString("ticket", bindTicket);
        bundle.putInt("user_id", uid);
        BindPhoneFragment fragment = new BindPhoneFragment();
        fragment.setArguments(bundle);
        entry(fragment, true, "BindPhoneFragment");

        // 绑定手机号页面事件上报
        EventReporter.reportUserObfId(response.userObfId);
    }

    /**
     * Code 1301 shows a warning with the server message as is. Any other code shows a failure, and
     * a null message is replaced by the mode's default, so handleError(null, -1) in mode 2 shows
     * 绑定失败.
     */
    private void handleError(String msg, int errorCode) {
        if (errorCode == 1301) {
            showWarning(msg);
        } else {
            if (msg == null) {
                switch (mode) {
                    default:
                        msg = "登录失败，请稍后重试";
                        break;
                    case 2:
                        msg = "绑定失败";
                        break;
                    case 3:
                        msg = "验证失败";
                        break;
                }
            }
            showFailed(msg);
        }
    }

    /**
     * Only 1302 keeps polling; any other code reaching this success callback counts as a completed
     * bind.
     */
    private void handleBindResult(BaseResponse response) {
        if (response.code == 1302) {
            // 尚未完成扫码确认，继续轮询
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPolling();
                    }
                });
            }
            return;
        }
        AnalyticsEvents.trackEvent("account_wechat_bind_success");
        showSuccess(response.msg);
        onResultSuccess();
    }

    /**
     * The wait for confirmation works as in handleBindResult. After confirmation the reply's
     * wechatTicket is handed to the screen that performs the change.
     */
    private void handleVerifyResult(WechatTicketParams response) {
        if (response.code == 1302) {
            // 尚未完成扫码确认，继续轮询
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPolling();
                    }
                });
            }
            return;
        }

        showSuccess(response.msg);

        // Every next screen receives fromTag, plus theme 2, a type or bind_type, the ticket and a
        // title id.
        Bundle bundle = new Bundle();
        bundle.putString(BaseFragment.FROM_TAG, fromTag);
        Fragment fragment = null;
        UserInfo2 userInfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        // A verify type matching no case shows success but opens no next screen.
        switch (verifyType) {
            case "psw_change":
                fragment = new PasswordChangeFragment();
                bundle.putString("type", "type_update_psw_by_wechat");
                bundle.putString("ticket", response.wechatTicket);
                bundle.putInt("theme", 2);
                bundle.putInt("center_title_id", ResourceHelper.getResId("string",
                        userInfo != null && userInfo.isSetPsw()
                                ? "mumu_sdk_user_center_modify_password"
                                : "mumu_sdk_user_center_set_pw_title"));
                fragment.setArguments(bundle);
                entry(fragment, true, "ModifyPswFragment");
                break;

            case "pay_psw_change":
                bundle.putInt("theme", 2);
                bundle.putString("type", "type_update_pay_psw_wechat");
                bundle.putString("ticket", response.wechatTicket);
                bundle.putInt("center_title_id", ResourceHelper.getResId("string",
                        userInfo != null && userInfo.isSetPayPsw()
                                ? "mumu_sdk_user_center_modify_pay_password"
                                : "mumu_sdk_sdk_pay_pws_verify_fail_content"));
                fragment = new PasswordChangeFragment();
                fragment.setArguments(bundle);
                entry(fragment, true, "ModifyPswFragment");
                break;

            case "mobi_bind":
                fragment = new BindPhoneFragment();
                bundle.putInt("bind_type", 2);
                bundle.putInt("theme", 2);
                bundle.putInt("center_title_id", ResourceHelper.getResId("string",
                        "mumu_sdk_user_center_input_bind_phone"));
                bundle.putString("ticket", response.wechatTicket);
                fragment.setArguments(bundle);
                entry(fragment, true, "BindPhoneFragment");
                break;
            default:
                break;
        }
    }


    /**
     * Marks both the stored login and the current sub-account as WeChat-bound before returning to
     * AccountManageFragment, so the account screens read the new state.
     */
    private void onResultSuccess() {
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        if (loginInfo != null) {
            loginInfo.setBindWechat(true);
            UserSessionManager.getInstance().storeLogin(loginInfo);
        }
        UserInfo2 userInfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        if (userInfo != null) {
            userInfo.setBindWechat(true);
            UserSessionManager.getInstance().setSubAccount(userInfo);
        }
        BaseActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.popBackStackTo("AccountManageFragment", mAc);
        }
    }

    /**
     * The success, failure, warning and QR-error states share one result icon and tip. Success
     * hides the refresh control, while the other three show it so the user can request a new code.
     */
    private void showSuccess(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_success"));
        tipView.setText(msg);
        refreshView.setVisibility(View.GONE);
    }

    private void showFailed(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText(msg);
        refreshView.setVisibility(View.VISIBLE);
    }

    private void showWarning(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_warn"));
        tipView.setText(msg);
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the result icon and refresh control so they never show over the loading layout.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void showQrcodeError() {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText("获取二维码失败");
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 1 shows the login tip, mode 2 the bind tip, and every other mode the verify tip.
     */
    private void updateTip() {
        int id;
        switch (mode) {
            case 1:
                id = ResourceHelper.getResId("string", "mumu_sdk_login_wechat_tip");
                break;
            case 2:
                id = ResourceHelper.getResId("string", "mumu_sdk_bind_wechat_tip");
                break;
            default:
                id = ResourceHelper.getResId("string", "mumu_sdk_verify_wechat_tip");
                break;
        }
        tipView.setText(id);
    }

    /**
     * The bind flow pops back past IdentifyUserFragment, including it; other flows pop one screen
     * or finish the activity.
     */
    private void goBack() {
        BaseActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            if (mode == 2) {
                baseActivityApi.popBackStackInclusive("IdentifyUserFragment", mAc);
            } else {
                baseActivityApi.popOrFinish(mAc);
            }
        }
    }

    /**
     * Used by the bind and verify flows; the title bar is read from rootView, which must already
     * be set.
     */
    private void setupTitleBar(int titleId) {
        TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        }, getString(titleId));

        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityApi baseActivityApi = getBaseActivityApi();
                // When the activity API reports it handled closing through finishWithPayState,
                // nothing more is done; otherwise the activity is finished.
                if (baseActivityApi != null && baseActivityApi.finishWithPayState(mAc)) {
                    return;
                }
                mAc.finish();
            }
        });
        if (ClientFeatureFlags.isLoginCloseDisabled()) {
            titleBarView.hideCloseButton();
        }
    }
}
