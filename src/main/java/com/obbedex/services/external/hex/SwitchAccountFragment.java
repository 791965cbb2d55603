/*
 * Lists the stored logins in a grid and switches the session to the tapped one. switchAccount
 * marks the current login as logged out and stores it, tells the host handler about the logout,
 * and closes an activity by name. It then makes the chosen login primary and logs in with its
 * token. If that token login ends in a logout, removeAccount drops the entry from the list and
 * opens the login screen prefilled with its mobile or username. The add-account button logs out
 * and starts login type 1 from the floating ball's activity.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;

public class SwitchAccountFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Filled from the session manager in onCreateView and handed to the adapter; removeAccount
     * edits it and then notifies the adapter.
     */
    private ArrayList<LoginInfo> accounts;
    private ViewHolderAdapter<LoginInfo> accountAdapter;

    private void switchAccount(LoginInfo login) {
        LoginInfo currentLogin = UserSessionManager.getInstance().getValidLogin();
        // The previous account is flagged as logged out and stored before the chosen login becomes
        // primary.
        if (currentLogin != null) {
            currentLogin.setLogin(false);
            EventReporter.reportLogout();
            UserSessionManager.getInstance().storeLogin(currentLogin);
        }
        MuMuApiImpl.getInstance().getHandler().onLogout(203);
        ActivityCollector.finishActivityByName("com.obbedex.services.activity.H5LaunchActivity");
        UserSessionManager.getInstance().switchPrimaryLogin(login);
        // The result comes back asynchronously; on success the login info is tagged with source
        // 103 before the host handler gets it.
        LoginHelper.loginByToken(getActivity(), login.getToken(),
                new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess(MuMuLoginInfo loginInfo) {
                        ActivityCollector.finishActivityByName("com.obbedex.services.activity.LaunchActivity");
                        loginInfo.setSource(103);
                        MuMuApi.getInstance().registerLoginCallback();
                        MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
                        EventReporter.reportLogin(login.getUserObfId());
                        ToastUtil.showRes(ResourceHelper.getResId("string", "mumu_sdk_user_center_switch_account_already"));
                    }

                    @Override
                    public void onLogout(String tips) {
                        // The account is removed with helpEnterLoginFragment true, which skips the
                        // server logout and opens the login screen instead.
                        removeAccount(login, true);
                    }

                    @Override
                    public void onLoginFailed(String tips) {
                        ToastUtil.show(tips);
                    }
                });
    }

    /**
     * Passing false asks the server to log out first; only an error result is logged.
     */
    private void removeAccount(LoginInfo removeLoginInfo, boolean helpEnterLoginFragment) {
        if (removeLoginInfo == null) {
            return;
        }
        if (!helpEnterLoginFragment) {
            HttpApi.getInstance().logout(new ApiResponseCallback<BaseResponse>(getActivity()) {
                @Override
                public void onSuccess(BaseResponse baseResponse) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Logger2.log(new Object[]{"logout result: " + errorMsg});
                }
            });
        }

        // 更新列表信息
        for (LoginInfo loginInfo : accounts) {
            if (loginInfo.getUid() == removeLoginInfo.getUid()) {
                accounts.remove(loginInfo);
                break;
            }
        }
        accountAdapter.notifyDataSetChanged();
        UserSessionManager.getInstance().addLogin(removeLoginInfo);
        if (helpEnterLoginFragment) {
            // 提示用户登录
            Bundle bundle = new Bundle();
            String mobile = removeLoginInfo.getMobile();
            String account = removeLoginInfo.getUsername();
            // The mobile number is preferred over the username; when both are empty the bundle
            // goes out with no prefill.
            if (!TextUtils.isEmpty(mobile)) {
                bundle.putString("prefer_mobile", mobile);
            } else if (!TextUtils.isEmpty(account)) {
                bundle.putString("prefer_id", account);
            }
            LaunchManager.launchWithExtras(mAc, bundle);
        }
    }

    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_switch_account"), container, false);
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_switch_account")));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAc.finish();
            }
        });
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_add_account_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating ball view's context is used only if it is an Activity; otherwise
                // nothing is launched after the logout below.
                FloatingBallManager.FloatingBallWindow floatingWindow = FloatingBallManager.getInstance().getFloatingWindow();
                Activity activity = null;
                if (floatingWindow != null && floatingWindow.getBallView() != null) {
                    if (floatingWindow.getBallView().getContext() instanceof Activity) {
                        activity = (Activity) floatingWindow.getBallView().getContext();
                    }
                }
                // The logout runs whether or not an activity was found.
                MuMuApiImpl.getInstance().realLogout(SwitchAccountFragment.this.mAc, 203);
                Bundle bundle = new Bundle();
                bundle.putBoolean("default_account", false);
                if (activity != null) {
                    LaunchManager.launchWithTypeAndExtras(activity, 1, bundle);
                }
            }
        });
        GridView gridView = (GridView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_list"));
        accounts = UserSessionManager.getInstance().getLoginList();
        accountAdapter = new ViewHolderAdapter<LoginInfo>(accounts, ResourceHelper.getResId("layout", "mumu_sdk_share_login_item")) {
            @Override
            public void bindView(ViewHolder holder, LoginInfo obj) {
                // Each row shows the username followed by two spaces and ">".
                holder.setText(ResourceHelper.getResId("id", "mumu_sdk_bill_item_name"), obj.getUsername() + "  " + ">");
            }
        };
        gridView.setAdapter(accountAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LegacySdkApi.saveCredentials("切换账号", "点击账号并执行切换账号");
                // The adapter's own item is used, so the tap maps to the row's LoginInfo.
                LoginInfo selectedAccount = (LoginInfo) accountAdapter.getItem(position);
                switchAccount(selectedAccount);
            }
        });
        // Runs on every view creation, after the grid and listeners are set up.
        LegacySdkApi.clearUser("切换账号");
        return view;
    }

}
