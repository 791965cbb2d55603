/*
 * Shows the WeChat QR-code login panel and reacts to results passed in from a LoginFragment.
 * startWechatLogin stores the fragment, the auto-login flag and the login type. It then either
 * reports an existing ticket through onStateChanged or calls the fragment's onPageShow.
 * onQrcodeResult saves the new ticket and loads the code image. onLoginResult re-notifies the page
 * for code 1302, opens phone binding for 3002, and otherwise completes login. wechatTicket is the
 * shared state: showQrcode sets it, and showLoginError and onQueryFailed clear it, so the next
 * start goes back to onPageShow.
 */
package com.obbedex.services.login.optimize.view;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BaseActivityApi;
import com.obbedex.services.external.hex.BindPhoneFragment2;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.EventReporter;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.LoginFragment;
import com.obbedex.services.external.hex.LoginHelper;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.NameQueryResponse;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.ToastUtil;
import com.obbedex.services.view.LoadingView;

public class MuMuWechatLoginLayout extends RelativeLayout {
    private TextView tipView = null;
    private ImageView qrcodeView = null;
    private ImageView resultView = null;
    private MuMuSdkStrokeView refreshView = null;
    /**
     * This view is only ever hidden here.
     */
    private LoadingView loadingView = null;
    //微信登陆监听
    private LoginFragment loginPageListener = null;
    /**
     * Ticket for the QR code currently shown; when it is non-empty, startWechatLogin reports it
     * again instead of requesting a new code.
     */
    private String wechatTicket = null;
    /**
     * Set by startWechatLogin and cleared by deactivate; notifyLoginPage sends nothing while it is
     * false, so results that arrive after deactivate do not reach the page.
     */
    private boolean isShowing = false;
    private boolean autoLogin = false;
    /**
     * Defaults to 3 in every constructor and is overwritten by startWechatLogin; goToBindMobile
     * writes it under both KEY_FROM and KEY_LOGIN_FROM.
     */
    private int loginType;

    public MuMuWechatLoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.loginType = 3;
        init();
    }

    public MuMuWechatLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loginType = 3;
        init();
    }

    public MuMuWechatLoginLayout(Context context) {
        super(context);
        this.loginType = 3;
        init();
    }

    private void init() {
        try {
            Context context = getContext();
            // Inflation or lookup failures are logged, so the view can still be constructed.
            initViews(context);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    private void initViews(Context context) {
        if (context == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int layoutId = ResourceHelper.getResId("layout", "mumu_sdk_wechat_login");
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // its newly attached children.
        View parentView = layoutInflater.inflate(layoutId, this, true);
        if (parentView == null) {
            return;
        }
        tipView = parentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_login_tip"));
        qrcodeView = parentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_qrcode_view"));
        resultView = parentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_result_view"));
        refreshView = parentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_refresh_view"));
        loadingView = parentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_loading_layout"));

        // Sizes are applied in code after the lookups, so this call must come after them; each
        // view it touches is null-checked.
        adjustLayout();
        if (refreshView != null) {
            DimenUtil.setOnClickAction(refreshView, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    // A refresh clears the result overlay before calling the page's onPageShow,
                    // then reports the click.
                    getWechatQrcodeToLogin();
                    if (loginPageListener != null) {
                        loginPageListener.reportEvent("刷新二维码");
                    }
                }
            });
        }
    }

    private void adjustLayout() {
        // Each dp value is converted to pixels once; for example, 132 dp becomes the side of both
        // the QR and result images, so the two share one size and top margin.
        int smallPx8 = DisplayUtils.dpToPx(8);
        int smallPx24 = DisplayUtils.dpToPx(24);
        int smallPx26 = DisplayUtils.dpToPx(26);
        int smallPx28 = DisplayUtils.dpToPx(28);
        int smallPx32 = DisplayUtils.dpToPx(32);
        int smallPx44 = DisplayUtils.dpToPx(44);
        int smallPx59 = DisplayUtils.dpToPx(59);
        int smallPx132 = DisplayUtils.dpToPx(132);

        if (tipView != null) {
            ViewGroup.LayoutParams tipLayoutParams = tipView.getLayoutParams();
            // Margins are applied only when the parent supplies MarginLayoutParams; otherwise only
            // the minimum height and text size change.
            if (tipLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams tipMarginLayoutParams = (ViewGroup.MarginLayoutParams) tipLayoutParams;
                tipMarginLayoutParams.topMargin = smallPx44;
                tipView.setLayoutParams(tipLayoutParams);
            }
            tipView.setMinHeight(smallPx24);
            DisplayUtils.setTextSize(tipView, 16);
        }

        if (qrcodeView != null) {
            ViewGroup.LayoutParams qrcodeLayoutParams = DimenUtil.setViewSize(qrcodeView, smallPx132, smallPx132);
            if (qrcodeLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams qrcodeMarginLayoutParams = (ViewGroup.MarginLayoutParams) qrcodeLayoutParams;
                qrcodeMarginLayoutParams.topMargin = smallPx28;
                qrcodeView.setLayoutParams(qrcodeLayoutParams);
            }
        }

        if (resultView != null) {
            ViewGroup.LayoutParams resultLayoutParams = DimenUtil.setViewSize(resultView, smallPx132, smallPx132);
            if (resultLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams resultMarginLayoutParams = (ViewGroup.MarginLayoutParams) resultLayoutParams;
                resultMarginLayoutParams.topMargin = smallPx28;
                resultView.setLayoutParams(resultLayoutParams);
            }
            // A 32 dp padding on each side leaves a 68 dp square for the result icon inside the
            // 132 dp box.
            resultView.setPadding(smallPx32, smallPx32, smallPx32, smallPx32);
        }

        if (refreshView != null) {
            ViewGroup.LayoutParams refreshLayoutParams = refreshView.getLayoutParams();
            if (refreshLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams refreshMarginLayoutParams = (ViewGroup.MarginLayoutParams) refreshLayoutParams;
                refreshMarginLayoutParams.topMargin = smallPx59;
                refreshView.setLayoutParams(refreshLayoutParams);
            }
            refreshView.setMinWidth(smallPx132);
            refreshView.setMinHeight(smallPx26);
            refreshView.setCompoundDrawablePadding(smallPx8);

            Resources resources = getResources();
            if (resources != null) {
                int refreshDrawable = ResourceHelper.getResId("drawable", "mumu_sdk_wechat_qrcode_refresh2");
                Drawable drawable = resources.getDrawable(refreshDrawable);
                if (drawable != null) {
                    // setCompoundDrawables uses the drawable's own bounds, so they are set
                    // explicitly to a 32 dp square; the icon is placed below the text.
                    drawable.setBounds(0, 0, smallPx32, smallPx32);
                    refreshView.setCompoundDrawables(null, null, null, drawable);
                }
            }
            DisplayUtils.setTextSize(refreshView, 18);
        }
    }

    public void startWechatLogin(LoginFragment loginListener, boolean autoLoginValue, int loginType) {
        this.isShowing = true;
        this.loginPageListener = loginListener;
        this.autoLogin = autoLoginValue;
        this.loginType = loginType;
        String ticket = this.wechatTicket;
        // Any earlier result or refresh state is hidden before the method decides between reusing
        // the ticket and requesting a new one.
        this.hideResultViews();
        if (ticket != null && !ticket.isEmpty()) {
            this.notifyLoginPage();
        } else {
            this.getWechatQrcodeToLogin();
        }
    }

    public void setLoginPageView(LoginFragment loginListener) {
        this.loginPageListener = loginListener;
    }

    public void onQrcodeResult(NameQueryResponse response, int netState, String errorMessage) {
        // A missing response or missing data counts as failure: the ticket is cleared, the refresh
        // button shown and the error message toasted.
        if (response == null || response.data == null) {
            this.showLoginError(netState, errorMessage);
        } else {
            this.showQrcode(response);
        }
    }

    public void onLoginResult(LoginResponse envelope, int netState, String message, boolean needCheckLogin) {
        if (envelope == null) {
            this.onQueryFailed(message);
            return;
        }

        int loginCode = envelope.code;
        // Code 1302 returns before the success UI and only re-sends the current ticket to the
        // page.
        if (1302 == loginCode) {
            this.notifyLoginPage();
            return;
        } else {
            // Every other code, 3002 included, first shows the success image and records the auth
            // event; the switch then chooses between phone binding and normal login.
            this.showLoginSuccess();
            AnalyticsEvents.trackEvent("login_wechat_auth_success");
        }

        switch (loginCode) {
            case 3002:
                // 跳转到绑定手机逻辑

                this.goToBindMobile(envelope);
                break;
            default:
                // 登陆逻辑
                AnalyticsEvents.trackEvent("login_wechat_success");
                SdkPrefs.cacheEntryAndOtherUrls(envelope);
                if (loginPageListener != null) {
                    // Without a page listener, the login result is not passed on.
                    LoginHelper.notifyLoginResult(this.loginPageListener.mAc, "", envelope);
                }
                break;
        }
    }

    public void deactivate() {
        isShowing = false;
    }

    private void getWechatQrcodeToLogin() {
        hideResultViews();
        if (loginPageListener != null) {
            // This only hides results; any new code request is left to the page's onPageShow.
            loginPageListener.onPageShow();
        }
    }

    private void showQrcode(NameQueryResponse response) {
        hideResultViews();
        if (response == null) {
            return;
        }
        // The ticket is stored before the image loads; if loading fails, showLoginError clears it
        // again.
        wechatTicket = response.getWechatTicket();

        Context context = this.getContext();
        if (context == null) {
            return;
        }

        String qrcodeUrl = response.getQrcodeUrl();
        // With no qrcodeView the ticket is kept, but the page is not notified.
        if (this.qrcodeView != null) {
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.loadWithCallback(qrcodeUrl, new ImageLoader.ImageLoadCallback() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    qrcodeView.setImageBitmap(bitmap);
                    // The page is notified only after the image is set, so it never receives a
                    // ticket whose code is not on screen.
                    notifyLoginPage();
                    EventReporter.reportQrcodeResult(true, 0, "");
                }

                @Override
                public void onFail() {
                    showLoginError(1, "加载二维码图片链接失败");
                }

            });
        }
    }


    private void hideResultViews() {
        hideLoading();

        DimenUtil.setViewVisibility(resultView, View.GONE);
        DimenUtil.setViewVisibility(refreshView, View.GONE);
        if (resultView != null) {
            // Clearing the drawable keeps an old success icon from reappearing when the result
            // view is shown again.
            resultView.setImageDrawable(null);
        }
    }

    private void showLoginError(int netState, String errorMessage) {
        wechatTicket = null;

        hideLoading();

        if (resultView != null) {
            // Shows an empty result view with the refresh button so the user can ask for a new
            // code; the failure is both reported and toasted.
            DimenUtil.setViewVisibility(resultView, View.VISIBLE);
            resultView.setImageDrawable(null);
        }
        DimenUtil.setViewVisibility(refreshView, View.VISIBLE);
        EventReporter.reportQrcodeResult(false, netState, errorMessage);
        ToastUtil.show(errorMessage);
    }

    private void showLoginSuccess() {
        hideResultViews();

        if (resultView != null) {
            DimenUtil.setViewVisibility(resultView, View.VISIBLE);
            int resultDrawable = ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_success");
            resultView.setImageResource(resultDrawable);
        }
    }

    private void hideLoading() {
        DimenUtil.setViewVisibility(loadingView, View.GONE);
    }

    private void onQueryFailed(String message) {
        wechatTicket = null;

        Context context = getContext();
        // An empty or null message falls back to the localized generic failure string; with no
        // context, null is passed on.
        if (message == null || message.isEmpty()) {
            if (context != null) {
                message = context.getString(ResourceHelper.getResId("string", "mumu_sdk_login_failed"));
            } else {
                message = null;
            }
        }
        this.setUIByQueryFailed(message);
    }

    private void notifyLoginPage() {
        // Nothing is sent while the panel is hidden or has no listener.
        if (this.isShowing && this.loginPageListener != null) {
            loginPageListener.onStateChanged(wechatTicket, autoLogin);
        }
    }

    private void setUIByQueryFailed(String message) {
        wechatTicket = null;

        this.hideResultViews();
        if (resultView != null) {
            DimenUtil.setViewVisibility(resultView, View.VISIBLE);
            resultView.setImageDrawable(null);
        }
        DimenUtil.setViewVisibility(refreshView, View.VISIBLE);
        ToastUtil.show(message);
    }

    private void setUIByQueryOverdue(String message) {
        this.hideLoading();
        if (resultView != null) {
            DimenUtil.setViewVisibility(resultView, View.VISIBLE);
            resultView.setImageDrawable(null);
        }
        DimenUtil.setViewVisibility(refreshView, View.VISIBLE);
        ToastUtil.show(message);
    }

    private void goToBindMobile(LoginResponse res) {
        AnalyticsEvents.trackEvent("login_wechat_to_bind_mobile");
        SdkPrefs.cacheEntryAndOtherUrls(res);

        // The success image is shown before the bind-phone page is pushed.
        showLoginSuccess();

        String loginTicket = res.ticket;
        int uid = res.uid;

        Bundle bundle = new Bundle();
        bundle.putInt(LoginFragment.KEY_FROM, loginType);
        bundle.putInt(LoginFragment.KEY_LOGIN_FROM, loginType);
        // The bind page receives the login ticket and user id from the response under these keys.
        bundle.putString("ticket", loginTicket);
        bundle.putInt("user_id", uid);

        Fragment fragment = new BindPhoneFragment2();
        fragment.setArguments(bundle);

        if (loginPageListener != null) {
            final BaseActivityApi activityApi = loginPageListener.getBaseActivityApi();
            if (null != activityApi) {
                // The fragment is pushed only when both the page listener and its activity API
                // exist; the bind report below is sent either way.
                activityApi.pushFragment(fragment, loginPageListener.mAc);
            }
        }
        EventReporter.reportBindMobile(res.userObfId);
    }
}
