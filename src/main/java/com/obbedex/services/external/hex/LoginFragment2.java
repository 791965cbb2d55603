/*
 * Runs a login screen with two tabs, password and WeChat, that slides between an input layout and
 * a WeChat layout inside one cached root view. onCreateView inflates that root once and reuses it
 * afterwards, and createContentView wires the title-bar tabs to switchToPassword and
 * switchToWechat. Those two methods record the shown tab in pageState (0 before any switch, 2
 * password, 3 WeChat), which getPageType returns. Password logins pass through ensureDeviceId and
 * PasswordLoginCallback to its verify callback, which ends in notifyLoginSuccess or
 * onLoginFinished. WeChat results come from onPageShow and onStateChanged, which act only while
 * pageState is 3 and forward to the WeChat layout.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.login.optimize.view.MuMuWechatLoginLayout;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView2;

public class LoginFragment2 extends LoginFragment implements FragmentBackHandler {

  private TitleBarView2 titleBar = null;
  private MuMuLoginInputLayout inputLayout = null;
  private MuMuWechatLoginLayout wechatLayout = null;
  /**
   * Root built by createContentView and kept across onDestroyView, so onCreateView can return the
   * same view again; it stays null if inflation failed or was skipped.
   */
  private View cachedView = null;
  /**
   * Shown tab: 0 before either switch, 2 after switchToPassword, 3 after switchToWechat. It is
   * read through getPageType and passed on as KEY_FROM.
   */
  private int pageState = 0;
  /**
   * KEY_FROM argument read in onCreateView; the values 8 and 5 make onViewCreated start the title
   * bar in non-password mode.
   */
  private int pageType = 0;
  /**
   * Lets onLoadingChanged report its event at most once per view creation; onViewCreated resets
   * it.
   */
  private boolean inputHintShown = false;

  @Override
  public boolean onBackPressed() {
    this.openRegisterPage();
    return true;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.inputHintShown = false;

    Bundle bundle = this.getArguments();
    // An int user ID in the arguments prefills the account field with its decimal text, so 12345
    // becomes "12345". A value of 0 or a missing key leaves the field alone.
    int n = 0;
    if (bundle != null) {
      n = bundle.getInt(BaseFragment.EXTRA_SHARED_PAGE_USER_ID);
    }
    if (n != 0) {
      if (this.inputLayout != null) {
        String accountName = "" + n;
        this.inputLayout.setAccount(accountName);
      }
      // Reached only when n is nonzero, so bundle is non-null here. The key is removed after use
      // so that a later view creation with the same arguments does not prefill the field again.
      bundle.remove(BaseFragment.EXTRA_SHARED_PAGE_USER_ID);
    }
    if (this.titleBar != null) {
      int pageType = this.pageType;
      boolean isPasswordMode = true;
      // pageType is set in onCreateView, which runs before this method. Only 8 and 5 start the
      // title bar in non-password mode.
      if (pageType == 8 || pageType == 5) {
        isPasswordMode = false;
      }
      this.titleBar.switchTo(isPasswordMode);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = this.getArguments();
    // Read on every view request, even when the cached view is reused.
    if (bundle != null) {
      this.pageType = bundle.getInt(LoginFragment.KEY_FROM, 0);
    }
    // A reused root may still be attached to the previous container. The framework adds the
    // returned view to the container, and adding a view that already has a parent throws, so it is
    // detached first. endViewTransition finishes any pending removal transition so that removeView
    // really detaches it.
    if (this.cachedView != null) {
      ViewParent viewParent = this.cachedView.getParent();
      if (viewParent instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup)viewParent;
        viewGroup.endViewTransition(this.cachedView);
        viewGroup.removeView(this.cachedView);
      }
    } else {
      // Inflation failures are logged and leave cachedView null, so null is returned and the next
      // call tries again.
      try {
        this.cachedView = this.createContentView(inflater, container);
      }
      catch (Exception exception) {
        Logger2.logException(exception);
      }
    }
    return this.cachedView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Only the child layouts are reset; cachedView and the layout fields are kept for the next
    // onCreateView.
    if (this.inputLayout != null) {
      this.inputLayout.reset();
    }
    if (this.wechatLayout != null) {
      this.wechatLayout.deactivate();
    }
  }

  @Override
  public void onLoginFinished(int tempMict, String hexagram, boolean isAutoLogin) {
    super.onLoginFinished(tempMict, hexagram, isAutoLogin);
    TitleBarView2 titleBarView2 = this.titleBar;
    // The error text is shown in the input layout only while the first tab, password, is selected.
    if (titleBarView2 != null && titleBarView2.isFirstSelected()) {
      this.inputLayout.showError(hexagram);
    }
  }

  /**
   * Hands the login-history query result to the WeChat layout. onPageShow calls this with code 0
   * on success and with the failure code otherwise.
   */
  public void onLoginResult(NameQueryResponse userInfo, int stateCode, String message) {
    MuMuWechatLoginLayout muMuWechatLoginLayout = this.wechatLayout;
    if (muMuWechatLoginLayout != null) {
      muMuWechatLoginLayout.onQrcodeResult(userInfo, stateCode, message);
    }
  }

  /**
   * Forwards the result of the delayed WeChat auth check; WechatAuthVerifyCallback passes -1 as
   * the code on success.
   */
  public void onWechatLoginResult(LoginResponse loginData, int stateCode, String message, boolean isAutoLogin) {
    MuMuWechatLoginLayout muMuWechatLoginLayout = this.wechatLayout;
    if (muMuWechatLoginLayout != null) {
      muMuWechatLoginLayout.onLoginResult(loginData, stateCode, message, isAutoLogin);
    }
  }

  @Override
  public void onLoginStateChanged(String account, String password, boolean isAutoLogin) {
    // mAc is preferred over getActivity. When neither is available, the attempt is dropped without
    // calling onLoginFinished.
    Activity activity = this.mAc != null ? this.mAc : this.getActivity();
    if (activity == null) {
      return;
    }
    // The device ID must be ready before the password request. PasswordLoginCallback then either
    // fails through onLoginFinished or submits the account and password.
    LoginHelper.ensureDeviceId(activity, new PasswordLoginCallback(this, account, password, activity, isAutoLogin));
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Reports the event the first time loading turns on for this view and suppresses it
    // afterwards.
    if (isLoading && !this.inputHintShown) {
      this.reportEvent("输入密码输入框");
      this.inputHintShown = true;
    }
    super.onLoadingChanged(isLoading);
  }

  @Override
  public void onStateChanged(String tempMict, boolean isAutoLogin) {
    // Acts only while the WeChat tab is shown; otherwise the state change is ignored.
    if (this.getPageType() != 3) {
      return;
    }
    Handler handler = this.getHandler();
    if (handler != null) {
      // The auth ticket is checked 5000 ms later. WechatAuthTask checks pageState again when it
      // runs, because the user can switch tabs during the delay.
      handler.postDelayed(new WechatAuthTask(this, tempMict, isAutoLogin), 5000L);
    }
  }

  @Override
  public void onPageShow() {
    final Activity activity = this.mAc != null ? this.mAc : this.getActivity();
    int n = this.getPageType();
    // With no activity, or with the WeChat tab not shown, the WeChat layout receives code 1 and
    // this message instead of a request being made.
    if (activity == null || n != 3) {
      this.onLoginResult(null, 1, "当前页面已经销毁");
      return;
    }
    LoginHelper.ensureDeviceId(activity, new LoginHelper.ReadyCallback() {
      @Override
      public void onFail(int code, String errorMsg) {
        LoginFragment2.this.onLoginResult((NameQueryResponse) null, code, errorMsg);
      }

      @Override
      public void onReady(String s) {
        // Runs only after the device ID is ready; success reaches onLoginResult with code 0 and a
        // null message.
        HttpApi.getInstance().fetchLoginHistory(new ApiResponseCallback<NameQueryResponse>(activity) {
          @Override
          public void onSuccess(NameQueryResponse response) {
            LoginFragment2.this.onLoginResult(response, 0, null);
          }

          @Override
          public void onError(int code, String msg) {
            LoginFragment2.this.onLoginResult((NameQueryResponse) null, code, msg);
          }
        });
      }
    });
  }

  @Override
  public int getPageType() {
    return this.pageState;
  }

  private View createContentView(LayoutInflater inflater, ViewGroup container) {
    // A null inflater or container yields a null root, which onCreateView then caches and returns.
    if (inflater == null || container == null) {
      return null;
    }
    final View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_other_login"), container, false);
    if (root == null) {
      return null;
    }
    // An ID that is missing from the layout leaves its field null; later methods check these
    // fields for null before using them.
    this.titleBar = (TitleBarView2)root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
    this.inputLayout = (MuMuLoginInputLayout)root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_input_layout"));
    this.wechatLayout = (MuMuWechatLoginLayout)root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_layout"));
    // Tapping the root hides the keyboard of whichever TextView currently holds focus.
    DimenUtil.setOnClickAction(root, new DimenUtil.Action2() {
      @Override
      public void execute() {
        View view = root.findFocus();
        if (view instanceof TextView) {
          TextView textView = (TextView)view;
          DimenUtil.hideKeyboard(textView);
        }
      }
    });
    TitleBarView2 titleBarView2 = this.titleBar;
    if (titleBarView2 != null) {
      // The first tab is password and the second is WeChat, each with a title string and a
      // selector drawable.
      titleBarView2.setTitleResources(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_password"), ResourceHelper.getResId("drawable", "mumu_sdk_psw_selector"), ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_wechat"), ResourceHelper.getResId("drawable", "mumu_sdk_wechat_selector"));
      this.titleBar.setCloseAction(new DimenUtil.Action2() {
        @Override
        public void execute() {
          AgreementCallback abstractLoginHost = LoginFragment2.this.getLoginHost();
          if (abstractLoginHost != null) {
            abstractLoginHost.onCloseClicked(LoginFragment2.this.mAc);
          }
        }
      });
      if (ClientFeatureFlags.isLoginCloseDisabled()) {
        this.titleBar.hideCloseButton();
      }
      this.titleBar.setBackAction(new DimenUtil.Action2() {
        @Override
        public void execute() {
          LoginFragment2.this.openRegisterPage();
        }
      });
      // The first guard switches to password and always allows the tab change. The second allows
      // it only when onWechatLoginClick returns true.
      this.titleBar.setTabGuards(new TitleBarView2.FirstTabGuard() {
        @Override
        public boolean canSwitchToFirst() {
          LoginFragment2.this.switchToPassword();
          return true;
        }
      }, new TitleBarView2.SecondTabGuard() {
        @Override
        public boolean canSwitchToSecond() {
          return LoginFragment2.this.onWechatLoginClick();
        }
      });
    }
    if (this.inputLayout != null) {
      this.inputLayout.setLoginPageView(this);
      // Forgot-password builds a reset URL from the given string and opens it as an H5 page; any
      // exception is logged and nothing is shown.
      this.inputLayout.setPswCodeType(new MuMuLoginInputLayout.ForgetPasswordListener() {
        @Override
        public void onForgetPassword(String str) {
          try {
            String string2 = HttpApi.getInstance().buildPasswordResetUrl(str);
            H5LaunchHandler.launchH5Url((Context)LoginFragment2.this.getActivityContext(), string2);
          }
          catch (Exception exception) {
            Logger2.logException(exception);
          }
        }
      });
      this.wechatLayout.setLoginPageView(this);
    }
    return root;
  }

  private boolean onWechatLoginClick() {
    // Returns whether the WeChat tab may be selected right now; with no host there is no switch.
    AgreementCallback abstractLoginHost = this.getLoginHost();
    if (abstractLoginHost == null) {
      return false;
    }
    boolean isAccepted = abstractLoginHost.isAccepted();
    // Before the agreement is accepted, the tab change is refused and a privacy tip dialog is
    // shown. On confirm, the title bar selection is updated with false and switchToWechat runs
    // with isAutoLogin true.
    if (!isAccepted) {
      PrivacyTipDialog.createLoginTip(this.getActivityContext(), abstractLoginHost, new PrivacyTipDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
          if (LoginFragment2.this.titleBar != null) {
            LoginFragment2.this.titleBar.updateSelection(false);
          }
          LoginFragment2.this.switchToWechat(true);
        }
      });
      return false;
    }
    // If the agreement is already accepted, the view switches with isAutoLogin false and the tab
    // change is allowed.
    this.switchToWechat(false);
    return true;
  }

  private void openRegisterPage() {
    int n = this.getPageType();
    Bundle bundle = new Bundle();
    // The SMS page receives the current pageState as its KEY_FROM, not the pageType field.
    bundle.putInt(LoginFragment.KEY_FROM, n);
    Fragment registerFragment = new SmsLoginFragment();
    registerFragment.setArguments(bundle);
    BaseActivityApi baseActivityApi = this.getBaseActivityApi();
    if (baseActivityApi != null) {
      // Without a BaseActivityApi, nothing is pushed.
      baseActivityApi.pushFragmentReverse(registerFragment, this.mAc);
    }
  }

  private void switchToPassword() {
    // Both layouts are needed, because the switch shows one and hides the other.
    if (this.inputLayout == null || this.wechatLayout == null) {
      return;
    }
    int state = this.pageState;
    DimenUtil.setViewVisibility(this.inputLayout, 0);
    // State 2 means password is already shown. In that case the layout is only reset in place and
    // no page view is reported again.
    if (state != 2) {
      // From the initial state 0 there is nothing to slide from, so the swap is instant.
      if (state == 0) {
        this.inputLayout.setTranslationX(0.0f);
        DimenUtil.setViewVisibility(this.wechatLayout, 8);
      } else {
        View view = this.cachedView;
        // The slide distance is the root width, or the WeChat layout width when no root is cached.
        // With f = 1080, the input layout starts at -1080 and moves to 0 while the WeChat layout
        // moves from 0 to 1080; it is then hidden and put back at 0 for its next use.
        float f = (float)(view == null ? this.wechatLayout : view).getWidth();
        if (f > 0.0f) {
          this.inputLayout.setTranslationX(-f);
          this.inputLayout.animate().translationXBy(f).start();
          this.wechatLayout.animate().translationXBy(f).withEndAction(new Runnable() {
            @Override
            public void run() {
              DimenUtil.setViewVisibility(LoginFragment2.this.wechatLayout, 8);
              LoginFragment2.this.wechatLayout.setTranslationX(0.0f);
            }
          }).start();
        } else {
          // A width of 0, as before layout, gives nothing to animate, so the WeChat layout is
          // simply hidden.
          DimenUtil.setViewVisibility(this.wechatLayout, 8);
        }
      }
      // pageState is set before the animation ends, so getPageType reports password at once.
      this.pageState = 2;
      this.reportPageView();
    } else {
      this.inputLayout.setTranslationX(0.0f);
      DimenUtil.setViewVisibility(this.wechatLayout, 8);
    }
    // Runs in every branch, including a repeated selection of the same tab.
    this.inputLayout.show(this);
  }

  private void switchToWechat(boolean isAutoLogin) {
    if (this.inputLayout == null || this.wechatLayout == null) {
      return;
    }
    int state = this.pageState;
    DimenUtil.setViewVisibility(this.wechatLayout, 0);
    // Mirrors switchToPassword for state 3, with the slide going left. With f = 1080, the WeChat
    // layout starts at 1080 and moves to 0 while the input layout moves from 0 to -1080; the input
    // layout is then hidden and reset.
    if (state != 3) {
      if (state == 0) {
        this.wechatLayout.setTranslationX(0.0f);
        DimenUtil.setViewVisibility(this.inputLayout, 8);
      } else {
        View view = this.cachedView;
        float f = (float)(view == null ? this.inputLayout : view).getWidth();
        if (f > 0.0f) {
          DimenUtil.setViewVisibility(this.wechatLayout, 0);
          this.wechatLayout.setTranslationX(f);
          this.wechatLayout.animate().translationXBy(-f).start();
          this.inputLayout.animate().translationXBy(-f).withEndAction(new Runnable() {
            @Override
            public void run() {
              DimenUtil.setViewVisibility(LoginFragment2.this.inputLayout, 8);
              LoginFragment2.this.inputLayout.setTranslationX(0.0f);
            }
          }).start();
        } else {
          DimenUtil.setViewVisibility(this.inputLayout, 8);
        }
      }
      this.pageState = 3;
      this.reportPageView();
    } else {
      this.wechatLayout.setTranslationX(0.0f);
      DimenUtil.setViewVisibility(this.inputLayout, 8);
    }
    // WeChat login starts on every call, even when the tab was already shown; the current
    // pageState, now 3, is passed along.
    this.wechatLayout.startWechatLogin(this, isAutoLogin, this.getPageType());
  }

  /**
   * Delayed check posted by onStateChanged. It holds the fragment, the uuid from the state change
   * and the isAutoLogin flag.
   */
  private class WechatAuthTask
  implements Runnable {
    final LoginFragment2 fragment;
    final String uuid;
    final boolean flag;

    WechatAuthTask(LoginFragment2 loginFragment2, String string2, boolean bl) {
      this.fragment = loginFragment2;
      this.uuid = string2;
      this.flag = bl;
    }

    @Override
    public void run() {
      // Skips the request if the user left the WeChat tab during the 5000 ms delay.
      if (this.fragment.getPageType() != 3) {
        return;
      }
      Activity activity = this.fragment.mAc != null ? this.fragment.mAc : this.fragment.getActivity();
      if (activity == null) {
        return;
      }
      // The same activity serves both as the callback context and as the activity used for
      // verification.
      HttpApi.getInstance().fetchTicketByUuid(this.uuid, new WechatAuthVerifyCallback(this, activity, activity));
    }

    private class WechatAuthVerifyCallback
    extends ApiResponseCallback<LoginResponse> {
      final WechatAuthTask task;
      final Activity activity;

      WechatAuthVerifyCallback(WechatAuthTask wechatAuthTask, Activity context, Activity activity) {
        super(context);
        this.task = wechatAuthTask;
        this.activity = activity;
      }

      @Override
      protected String handleVerify(LoginResponse loginData) {
        AnalyticsEvents.trackEvent("login_wechat_auth_success");
        return LoginHelper.handleVerifyResult(this.activity, "", loginData);
      }

      @Override
      public void onSuccess(LoginResponse loginData) {
        // Success reaches the WeChat layout with code -1 and no message, carrying the original
        // isAutoLogin flag.
        this.task.fragment.onWechatLoginResult(loginData, -1, null, this.task.flag);
      }

      @Override
      public void onError(int code, String message) {
        // Records both the auth failure event and the general WeChat failure event.
        AnalyticsEvents.trackEvent("login_wechat_auth_fail");
        AnalyticsEvents.trackEvent("login_wechat_fail");
        this.task.fragment.onWechatLoginResult(null, code, message, this.task.flag);
      }
    }

  }

  /**
   * Runs once the device ID check finishes. Failure goes straight to onLoginFinished, while
   * readiness submits the stored account and password.
   */
  private class PasswordLoginCallback
  implements LoginHelper.ReadyCallback {
    final LoginFragment2 fragment;
    final String account;
    final String password;
    final Activity activity;
    final boolean flag;

    PasswordLoginCallback(LoginFragment2 loginFragment2, String string2, String string3, Activity activity, boolean bl) {
      this.fragment = loginFragment2;
      this.account = string2;
      this.password = string3;
      this.activity = activity;
      this.flag = bl;
    }

    @Override
    public void onFail(int code, String errorMsg) {
      this.fragment.onLoginFinished(code, errorMsg, this.flag);
    }

    @Override
    public void onReady(String s) {
      HttpApi.getInstance().submitAppealForm(this.account, this.password, new PasswordLoginVerifyCallback(this, this.activity));
    }

    private class PasswordLoginVerifyCallback
    extends ApiResponseCallback<LoginResponse> {
      final PasswordLoginCallback callback;

      PasswordLoginVerifyCallback(PasswordLoginCallback passwordLoginCallback, Activity context) {
        super(context);
        this.callback = passwordLoginCallback;
      }

      @Override
      protected String handleVerify(LoginResponse loginData) {
        // Null data verifies to an empty string without building anything.
        if (loginData == null) {
          return "";
        }
        String ticketUrl = HttpApi.getInstance().buildTicketUrl(loginData.getUrl(), loginData.ticket);
        // A null ticket URL becomes an empty string, so verify always receives a non-null entry.
        if (ticketUrl == null) {
          ticketUrl = "";
        }
        String entry = ticketUrl;
        // Login info is built ahead of verification only when the response is not cancelable and
        // carries a non-empty user token.
        if (!loginData.cancelable && !TextUtils.isEmpty(loginData.userToken)) {
          SignInFragment.buildLoginInfo(this.callback.activity, "", loginData);
        }
        return LoginVerifier.verify(this.callback.activity, entry, loginData.cancelable);
      }

      @Override
      public void onSuccess(LoginResponse loginData) {
        // Null data ends here without notifying anyone.
        if (loginData == null) {
          return;
        }
        // The steps run in this order: cache the URLs, remember the account, build login info,
        // report the event, then notify the activity with the info converted using 101.
        SdkPrefs.cacheEntryAndOtherUrls(loginData);
        this.callback.fragment.saveRecentAccount(this.callback.account);
        LoginInfo loginInfo = SignInFragment.buildLoginInfo(this.callback.activity, "", loginData);
        AnalyticsEvents.reportAccountDevice(loginData.gameUid, "login_success_pwd");
        BaseActivityApi baseActivityApi = this.callback.fragment.getBaseActivityApi();
        if (baseActivityApi != null) {
          baseActivityApi.notifyLoginSuccess(loginInfo.convert(101), this.callback.fragment.mAc);
        }
      }

      @Override
      public void onError(int code, String message) {
        // Server errors reach onLoginFinished the same way device-ID failures do.
        this.callback.fragment.onLoginFinished(code, message, this.callback.flag);
      }
    }

  }

}
