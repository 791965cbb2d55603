/*
 * Shows the locally saved share-login accounts as a list and signs in with the account the user
 * taps, falling back to SMS or user-id login pages. onCreateView builds the view once, and
 * loadAccountsAsync then reads ShareLoginManager and fills the ItemListAdapter, opening the SMS
 * page automatically when the list is empty. A tap runs selectAccount, then
 * LoginHelper.ensureDeviceId, then requestLogin and fetchTicketByHash, and ends in
 * handleLoginResult on success or onLoginFinished on failure. pendingAccount carries the tapped
 * account across these asynchronous steps, and finishPending uses it to drop the account and open
 * the matching login page after a failure.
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
import android.widget.Adapter;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.login.optimize.view.ItemListAdapter;
import com.obbedex.services.login.optimize.view.ShareLoginItemView;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.TitleBarView2;

import java.util.ArrayList;

/**
 * 共享登录账号列表页面：
 *
 * （1）拉取本地缓存的账号刷新列表，列表为空时打开短信登录页面；
 * （2）点击「登录其他账号」时打开短信登录页面；
 * （3）点击账号项时执行登录，提示「XXX 登录中」，登录失败展现失败提示；
 * （4）点击删除按钮时询问是否删除该账号。
 */
public class ShareLoginFragment extends LoginFragment implements FragmentBackHandler {

    /**
     * Inflated once and kept across onCreateView calls, so later calls only detach it from its old
     * parent instead of inflating again.
     */
    private View contentView = null;

    private MuMuListView listView = null;

    private MuMuVerticalScrollBar scrollBar = null;

    private MuMuSdkLoginOptionTv optionView = null;

    private TextView statusText = null;

    /**
     * Account whose login is in flight: set in selectAccount, cleared by handleLoginResult on
     * success or by finishPending after the failure dialog closes.
     */
    private LoginAccount pendingAccount = null;

    /**
     * Also sent as LoginFragment.KEY_FROM in the arguments of every page openAccountPage pushes.
     */
    @Override
    public int getPageType() {
        return 4;
    }

    /**
     * Without a login host the press is left unhandled by returning false; otherwise the host
     * closes the page and true is returned.
     */
    @Override
    public boolean onBackPressed() {
        AgreementCallback host = getLoginHost();
        if (host == null) {
            return false;
        }

        host.closePage(mAc);
        return true;
    }

    /**
     * Returns null when either argument is null; onCreateView then returns a null view and retries
     * the inflation on its next call, because contentView is still null.
     */
    private View createContentView(LayoutInflater iInflater, ViewGroup iContainer) {
        if (iInflater == null || iContainer == null) {
            return null;
        }

        View iView = iInflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_share_login"), iContainer, false);

        TitleBarView2 iTitleBarView = iView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        listView = iView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_share_login_list"));
        scrollBar = iView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_share_login_scrollbar"));
        optionView = iView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_option"));
        statusText = iView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_ing"));
        // Must run after the findViewById lookups above, since it resizes the views through those
        // fields.
        applyLayoutSizes();
        // 标题
        if (iTitleBarView != null) {
            // The report is sent only after closePage returns; an exception from either is logged,
            // not thrown.
            iTitleBarView.setCloseAction(new DimenUtil.Action2() {
                @Override
                public void execute() {
                    try {
                        AgreementCallback host = getLoginHost();
                        if (host == null) {
                            return;
                        }

                        host.closePage(mAc);

                        reportEvent("关闭按钮");
                    } catch (Exception e) {
                        Logger2.error(e);
                    }
                }
            });

            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                iTitleBarView.hideCloseButton();
            }

            iTitleBarView.setTitleResources(ResourceHelper.getResId("string", "mumu_sdk_share_login_title")
                    , ResourceHelper.getResId("drawable", "mumu_sdk_logo2"), -1, -1);
        }
        // 列表
        if (listView != null) {
            // The adapter gets the scroll bar plus two callbacks: a first click on an item starts
            // a login, and the remove button opens the delete confirmation.
            listView.setAdapter(new ItemListAdapter(scrollBar, new ShareLoginItemView.OnFirstClickListener() {
                @Override
                public void onFirstClick(LoginAccount item) {
                    selectAccount(item);
                }
            }, new ShareLoginItemView.OnRemoveClickListener() {
                @Override
                public void onRemoveClick(LoginAccount item) {
                    confirmDelete(item);
                }
            }));
        }
        // 切换账号
        if (optionView != null) {
            optionView.setArrow(true, new MuMuSdkLoginOptionTv.OptionClickListener() {
                @Override
                public void onClick() {
                    // With a null account, openAccountPage always pushes a plain SMS login page.
                    openAccountPage(null, false);

                    reportEvent("登录其他账号");
                }
            });
        }

        return iView;
    }

    /**
     * 从列表中移除账号
     */
    private void updateAccountList(LoginAccount iAccount, boolean isLoad, boolean isRemove) {
        // Despite its name, the isLoad flag only decides whether an emptied list auto-opens the
        // SMS page (via updateEmptyState), and isRemove = true keeps the stored record while still
        // dropping the row from the list.
        if (listView == null || iAccount == null) {
            return;
        }

        Adapter iAdapter = listView.getAdapter();
        // 列表刷新
        if (iAdapter instanceof ItemListAdapter) {
            ((ItemListAdapter) iAdapter).removeItem(iAccount);
            // 同步账号数量
            AgreementCallback iHost = getLoginHost();
            if (iHost != null) {
                // The host's count is taken after removal, so it matches what the list now shows.
                iHost.updateAccountCount(iAdapter.getCount());
            }
        }

        // For example, confirmDelete passes isRemove = false, so the saved record is removed too;
        // finishPending passes true for a minor-related failure, so the record stays in storage.
        if (!isRemove) {
            cacheAccount(iAccount);
        }

        updateEmptyState(isLoad);
    }

    /**
     * Removes the account's saved record from ShareLoginManager on the handler returned by
     * getHandler; nothing happens if that handler is null.
     */
    private void cacheAccount(LoginAccount iAccount) {
        if (iAccount == null) {
            return;
        }
        Handler mainHandler = getHandler();
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareLoginManager.INSTANCE.removeLoginRecord(iAccount);
                } catch (Exception e) {
                    Logger2.error(e);
                }
            }
        });
    }

    /**
     * Called when the login-failure dialog is dismissed; isMinor comes from the raw error message
     * checked in onLoginFinished.
     */
    private void finishPending(boolean isMinor) {
        try {
            if (pendingAccount != null) {
                // Passing isLoad = false means an emptied list does not auto-open the SMS page
                // here, because openAccountPage below already pushes a page.
                updateAccountList(pendingAccount, false, isMinor);
            }

            // A non-null pending account sends the user to a phone or user-id login for that
            // account; a null one falls back to SMS login.
            openAccountPage(pendingAccount, true);
            pendingAccount = null;
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * Swaps the list for a "logging in" tip, then makes sure a device id exists before requesting
     * the login.
     */
    private void selectAccount(final LoginAccount iAccount) {

        Context iContext = getActivityContext();

        if (iContext == null) {
            return;
        }

        // Stored before any asynchronous work so that failure handling in finishPending knows
        // which account was tried.
        pendingAccount = iAccount;

        String iMsg = iAccount.getNickName();

        // Label falls back to "ID:" plus the user id when there is no nickname, or to an empty
        // string when the id is not positive; e.g. an empty nickname with id 1234 gives "ID:1234"
        // followed by the loading text.
        if (TextUtils.isEmpty(iMsg)) {
            iMsg = iAccount.getUserId() > 0 ? "ID:" + iAccount.getUserId() : "";
        }

        iMsg += iContext.getString(ResourceHelper.getResId("string", "mumu_sdk_share_login_ing"));

        showTip(iMsg);

        // Prefers the stored mAc and falls back to getActivity(); with neither, the tip stays
        // shown and no login or report is sent.
        Activity iAc = mAc;

        if (iAc == null) {
            iAc = getActivity();
        }

        if (iAc == null) {
            return;
        }

        // A device-id failure goes straight to onLoginFinished with network = false, the same path
        // as a failed login request.
        LoginHelper.ensureDeviceId(iAc, new LoginHelper.ReadyCallback() {
            @Override
            public void onFail(int code, String message) {
                onLoginFinished(code, message, false);
            }

            @Override
            public void onReady(String provToken) {
                requestLogin(iAccount);
            }
        });

        reportEvent("已有账号点击任意账号进行登录");
    }

    /**
     * Exchanges the account's saved token for a login ticket; the result arrives in
     * handleLoginResult or onLoginFinished.
     */
    private void requestLogin(final LoginAccount iAccount) {
        final Activity iAc = (mAc != null ? mAc : getActivity());
        if (iAc == null || iAccount == null) {
            return;
        }

        final String iProvToken = iAccount.getToken();

        // The token is sent as the hash argument, and the same value becomes the platform-token
        // fallback in buildLoginInfo.
        HttpApi.getInstance().fetchTicketByHash(iProvToken, new ApiResponseCallback<LoginResponse>(iAc) {

            @Override
            public void onError(int code, String message) {
                onLoginFinished(code, message, false);
            }

            @Override
            public void onSuccess(LoginResponse iData) {
                // A null body is reported as code -1 with a null message, so onLoginFinished shows
                // the default failure text.
                if (iData == null) {
                    onLoginFinished(-1, null, false);
                    return;
                }
                handleLoginResult(iData, iAccount);
            }

            @Override
            protected String handleVerify(LoginResponse iResponse) {
                if (iResponse == null) {
                    return "";
                }

                // Builds the verification URL from the response URL and ticket, using an empty
                // string if that yields null.
                String iVfUrl = HttpApi.getInstance().buildTicketUrl(iResponse.getUrl(), iResponse.ticket);

                if (iVfUrl == null) {
                    iVfUrl = "";
                }

                // When the verification cannot be cancelled and a user token is already present,
                // the session is completed before verification runs.
                if (!iResponse.cancelable && !TextUtils.isEmpty(iResponse.userToken)) {
                    completeLogin(iAc, iResponse, iProvToken);
                }

                // Whatever LoginVerifier.verify returns is handed back to ApiResponseCallback as
                // this method's result.
                return LoginVerifier.verify(iAc, iVfUrl, iResponse.cancelable);
            }
        });
    }

    /**
     * 登录成功，保存登录信息并通知登录结果
     */
    private void handleLoginResult(final LoginResponse iResponse, final LoginAccount iAccount) {
        // Any exception here is only logged, so pendingAccount is left set and no success is
        // reported.
        try {
            SdkPrefs.cacheEntryAndOtherUrls(iResponse);

            // getActivity() is used here rather than mAc; buildLoginInfo inside uses the account
            // token as the platform-token fallback.
            LoginInfo iLoginInfo = completeLogin(getActivity(), iResponse, iAccount.getToken());

            AnalyticsEvents.reportAccountDevice(iResponse.gameUid, "login_success_pa_token");

            // 通知登陆结果
            BaseActivityApi iBaseApi = getBaseActivityApi();
            if (iBaseApi != null) {
                // convert(101) gives the payload passed to the host; it is sent only when a
                // BaseActivityApi is available.
                iBaseApi.notifyLoginSuccess(iLoginInfo.convert(101), mAc);
            }

            SdkPrefs.enableShareLogin();

            // Cleared last so it stays set if any earlier step throws.
            pendingAccount = null;

        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * Returns the LoginInfo immediately while saving the session later on getHandler's thread; if
     * that handler is null the session is not stored at all, but the SDK page is still opened.
     */
    private LoginInfo completeLogin(final Activity iAc, final LoginResponse iResponse, final String iProvToken) {

        final LoginInfo iLoginInfo = buildLoginInfo(iResponse, iProvToken);

        Handler iUiThread = getHandler();
        if (iUiThread != null) {
            iUiThread.post(new Runnable() {
                @Override
                public void run() {
                    // Stores the login first so that it exists before being made the primary one.
                    UserSessionManager.getInstance().storeLogin(iLoginInfo);
                    UserSessionManager.getInstance().switchPrimaryLogin(iLoginInfo);
                }
            });
        }

        SdkFacade.getInstance().openSdkPage(iAc, iResponse.gameUid, iResponse.matrixToken);

        EventReporter.updateUserObfId(iResponse.userObfId);

        return iLoginInfo;
    }

    /**
     * Copies the server response into a new LoginInfo and marks it as a logged-in, prior,
     * password-style sign-in with no mobile number.
     */
    private static LoginInfo buildLoginInfo(LoginResponse iResponse, String iProvToken) {
        LoginInfo iLoginInfo = new LoginInfo();
        iLoginInfo.setGameToken(iResponse.gameToken);
        iLoginInfo.setGameUid(iResponse.gameUid);
        iLoginInfo.setToken(iResponse.userToken);
        // A null or empty platform token from the server is replaced with the token that was used
        // in the request.
        if (iResponse.platformToken == null || iResponse.platformToken.isEmpty()) {
            iLoginInfo.setPlatformToken(iProvToken);
        } else {
            iLoginInfo.setPlatformToken(iResponse.platformToken);
        }
        iLoginInfo.setUsername(iResponse.nickName);
        iLoginInfo.setUid(iResponse.uid);
        iLoginInfo.setUserObfId(iResponse.userObfId);
        iLoginInfo.setMobile("");
        iLoginInfo.setRegister(iResponse.register);
        iLoginInfo.setBindMobile(iResponse.bindMobile);
        iLoginInfo.setSetPsw(iResponse.setPsw);
        iLoginInfo.setBindWechat(iResponse.isBindWechat);
        iLoginInfo.setPriorLogin(true);
        iLoginInfo.setLogin(true);
        iLoginInfo.setLastSignInWithPassword(true);
        iLoginInfo.matrixToken = iResponse.matrixToken;
        return iLoginInfo;
    }

    /**
     * Common failure path for device-id, network and empty-response errors: hides the tip, shows a
     * dialog, and leaves the rest to the dialog's dismiss callback.
     */
    @Override
    public void onLoginFinished(int code, String message, boolean network) {

        super.onLoginFinished(code, message, network);

        // Brings the list back, since showTip(null) hides the status text.
        showTip(null);

        Context iContext = getActivityContext();

        // Keeps the raw server message for the minor check, because message is replaced below with
        // the default text when empty.
        final String msg = message;

        if (TextUtils.isEmpty(message) && iContext != null) {
            message = iContext.getString(ResourceHelper.getResId("string", "mumu_sdk_share_login_fail_tips"));
        }

        PrivacyTipDialog.create(iContext, 344, message, new PrivacyTipDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }, null, new PrivacyTipDialog.DismissListener() {
            @Override
            public void onDismissed(boolean isGoNext) {

                // A message containing "未成年" makes finishPending keep the account's saved record;
                // any other or null message lets it be removed.
                boolean isMinor = (msg != null && msg.contains("未成年"));

                // Runs on dismissal whether or not the user confirmed, since the confirm listener
                // does nothing.
                finishPending(isMinor);
            }
        }, null, null, -1, -1);

        EventReporter.reportError(6, getPageNameById(6));
    }

    /**
     * 打开登录页面
     */
    private void openAccountPage(LoginAccount iAccount, boolean isFromShare) {
        // Every page pushed from here gets this page's type under KEY_FROM; the remaining
        // arguments depend on the branch taken.
        Bundle iBundle = new Bundle();
        iBundle.putInt(LoginFragment.KEY_FROM, getPageType());

        Fragment iFragment;

        // Any non-share request, or a null account, opens SMS login with no prefilled data.
        if (!isFromShare || iAccount == null) {
            iFragment = new SmsLoginFragment();

        } else {

            String iMobile = iAccount.getMobile();

            int iUserId = iAccount.getUserId();

            // A number containing '*' counts as masked, e.g. "138****0000" sends the user to
            // LoginFragment2 with the user id instead of SMS login.
            boolean isMobile = (iMobile != null && !iMobile.isEmpty() && !iMobile.contains("*"));

            if (isMobile) {
                iBundle.putString(BaseFragment.EXTRA_SHARED_PAGE_MOBILE, iMobile);
                iFragment = new SmsLoginFragment();
            } else {
                iBundle.putInt(BaseFragment.EXTRA_SHARED_PAGE_USER_ID, iUserId);
                iFragment = new LoginFragment2();
            }
        }

        iFragment.setArguments(iBundle);
        BaseActivityApi iBaseApi = getBaseActivityApi();
        if (iBaseApi != null) {
            iBaseApi.pushFragment(iFragment, mAc);
        }
    }

    /**
     * Non-empty text shows the status line and makes the list INVISIBLE, so it keeps its space;
     * null or empty text hides the status line (GONE) and shows the list.
     */
    private void showTip(String cMsg) {
        boolean isShow = !TextUtils.isEmpty(cMsg);

        DimenUtil.setViewVisibility(statusText, isShow ? View.VISIBLE : View.GONE);
        DimenUtil.setViewVisibility(listView, isShow ? View.INVISIBLE : View.VISIBLE);
        if (statusText != null) {
            statusText.setText(cMsg);
        }
    }

    /**
     * 删除账号
     */
    private void confirmDelete(final LoginAccount iAccount) {

        // Nothing is removed until the dialog is confirmed; cancelling does nothing.
        if (iAccount == null) {
            return;
        }

        PrivacyTipDialog.create(getActivityContext(), 344
                , "确定要删除账号信息 ?", new PrivacyTipDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    // isRemove = false deletes the stored record as well as the row, and isLoad =
                    // true opens SMS login if this was the last account.
                    updateAccountList(iAccount, true, false);
                } catch (Exception e) {
                    Logger2.error(e);
                }
            }
        }, new PrivacyTipDialog.CancelListener() {
            @Override
            public void onCancel() {
            }
        }, null, null, null, -1, -1);

        // Reported when the dialog is shown, whatever the user chooses.
        reportEvent("删除账号按钮");
    }

    /**
     * 列表为空时展示提示
     */
    private void updateEmptyState(boolean isAuto) {

        // Only acts when the list holds an ItemListAdapter; the tip shows the empty text only when
        // there are no items and a context exists.
        if (listView == null) {
            return;
        }

        Adapter iAdapter = listView.getAdapter();

        if (iAdapter instanceof ItemListAdapter) {

            int iSize = iAdapter.getCount();

            String iMsg = null;

            Context iContext = getActivityContext();

            if (iSize <= 0 && iContext != null) {
                iMsg = iContext.getString(ResourceHelper.getResId("string", "mumu_sdk_share_login_empty"));
            }

            showTip(iMsg);

            // With isAuto = true, an empty list opens the SMS page; the pending account is passed
            // with isFromShare = false, so it is ignored.
            if (isAuto && iSize <= 0) {
                openAccountPage(pendingAccount, false);
            }
        }

    }


    /**
     * Converts fixed dp sizes to pixels: the list becomes 360x200 dp with a 44 dp top margin, the
     * scroll bar 8x200 dp with an 8x118 dp thumb, and the option row gets a 23 dp top margin.
     */
    private void applyLayoutSizes() {
        final int A8 = DisplayUtils.dp2px(8);
        final int A16 = DisplayUtils.dp2px(16);
        final int A20 = DisplayUtils.dp2px(20);
        final int A23 = DisplayUtils.dp2px(23);
        final int A44 = DisplayUtils.dp2px(44);
        final int A118 = DisplayUtils.dp2px(118);
        final int A360 = DisplayUtils.dp2px(360);
        final int A200 = DisplayUtils.dp2px(200);

        if (listView != null) {
            // 列表：360 x 200
            ViewGroup.LayoutParams lp = listView.getLayoutParams();

            // Width, height and margin are set only when the params support margins; otherwise the
            // list keeps its layout sizes and only padding and divider change.
            if (lp instanceof ViewGroup.MarginLayoutParams) {

                lp.width = A360;
                lp.height = A200;

                ((ViewGroup.MarginLayoutParams) lp).topMargin = A44;

                listView.setLayoutParams(lp);
            }

            listView.setPadding(0, 0, A20, 0);
            listView.setDividerHeight(A16);
        }

        if (scrollBar != null) {
            ViewGroup.LayoutParams lp = scrollBar.getLayoutParams();
            if (lp != null) {
                lp.width = A8;
                // Matches the list's 200 dp height.
                lp.height = A200;
                scrollBar.setLayoutParams(lp);
            }
            scrollBar.createThumb(A8, A118);
        }

        if (optionView != null) {
            ViewGroup.LayoutParams lp = optionView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = A23;
                optionView.setLayoutParams(lp);
            }
        }

        if (statusText != null) {
            DisplayUtils.setTextSize(statusText, 16);
        }
    }

    /**
     * Runs ShareLoginManager.queryAll on the handler from getHandler, then posts the result to
     * getUiHandler for the view changes; if either handler is null the list stays as it is.
     */
    private void loadAccountsAsync() {
        Handler mainHandler = getHandler();
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<LoginAccount> accounts = ShareLoginManager.INSTANCE.queryAll();
                    Handler uiHandler = getUiHandler();
                    if (uiHandler == null) {
                        return;
                    }
                    // All adapter, host-count and scroll-bar updates happen inside this second
                    // post.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (listView == null) {
                                    return;
                                }
                                Adapter adapter = listView.getAdapter();
                                if (adapter instanceof ItemListAdapter) {
                                    ((ItemListAdapter) adapter).setItems(accounts);
                                    AgreementCallback iHost = getLoginHost();
                                    if (iHost != null) {
                                        iHost.updateAccountCount(adapter.getCount());
                                    }
                                }
                                // Binds the scroll bar only after setItems, so it sees the new
                                // item count.
                                if (scrollBar != null) {
                                    scrollBar.bindListView(listView);
                                }
                                // 默认处于自动模式，列表为空直接打开录入界面
                                updateEmptyState(true);
                            } catch (Exception e) {
                                Logger2.error(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger2.error(e);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewParent iOldParent = null;

        // 检查 contentView 是否存在，如果存在则从旧的父布局中取出
        if (contentView != null) {
            // endViewTransition is called before removeView so the old parent drops the view at
            // once rather than holding it for a running transition, which would block adding it to
            // the new container.
            iOldParent = contentView.getParent();

            if (iOldParent instanceof ViewGroup) {
                ((ViewGroup) iOldParent).endViewTransition(contentView);
                ((ViewGroup) iOldParent).removeView(contentView);
            }

        } else {

            try {
                contentView = createContentView(inflater, container);
            } catch (Exception e) {
                Logger2.error(e);
            }
        }

        // Reloads accounts each time a view is created, including when the cached view is reused.
        loadAccountsAsync();

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reportPageView();
    }

}
