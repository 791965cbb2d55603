/*
 * Shows the user-center settings menu as a list of string resource ids, where each row's id is
 * that resource id; the click handler branches on it to open account switching, account security,
 * customer feedback or logout. Logout asks for confirmation through QuitLoginDialog, then drops
 * the current account from the saved list and relaunches the login screen with the account's
 * mobile or uid as the preferred entry. It then tells the server, logs out locally and updates
 * shared login data. Back and the title bar's back button both leave through back(), while the
 * close button finishes the whole host activity.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;

public class UserCenterMenuFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Resolved once when the class loads, so ResourceHelper must be able to find these resources
     * by then; the order here is the order of the rows.
     */
    private static final int[] menuItemsAll = new int[]{
            ResourceHelper.getResId("string", "mumu_sdk_user_center_switch_account"),
            ResourceHelper.getResId("string", "mumu_sdk_user_center_bind_account_and_set_password"),
            ResourceHelper.getResId("string", "mumu_sdk_user_center_feedback_title"),
            ResourceHelper.getResId("string", "mumu_sdk_exit_login")
    };

    /**
     * The full list without the switch-account row, used when ClientFeatureFlags turns account
     * switching off.
     */
    private static final int[] menuItemsReduced = new int[]{
            ResourceHelper.getResId("string", "mumu_sdk_user_center_bind_account_and_set_password"),
            ResourceHelper.getResId("string", "mumu_sdk_user_center_feedback_title"),
            ResourceHelper.getResId("string", "mumu_sdk_exit_login")
    };

    private MenuAdapter adapter;
    /**
     * Filled from the "from" argument in onCreateView; stays 0 when there is no argument.
     */
    private int fromSource = 0;//跳转来源

    private class MenuAdapter extends BaseAdapter {
        private final int[] items;

        MenuAdapter(int[] items) {
            this.items = items;
        }

        @Override
        public Integer getItem(int position) {
            return items[position];
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public long getItemId(int position) {
            // Using the string resource id as the row id lets onItemClick compare the id against
            // resource ids instead of positions.
            return items[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list supplies one and inflates a new one only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_menu_item"), parent, false);
            }

            Integer item = getItem(position);

            TextView tvTitle = convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title"));
            // setText with an int treats it as a string resource id, so the row shows the
            // localized text.
            tvTitle.setText(item);
            return convertView;
        }
    }

    private void performLogout(boolean isCheck) {

        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        // 登出时从登录列表删除当前账号
        if (loginInfo != null) {
            ArrayList<LoginInfo> loginList = UserSessionManager.getInstance().getLoginList();
            // Only the first account with the same uid is removed, and the loop stops right after
            // removing it, so the list is not iterated further once changed.
            for (LoginInfo info : loginList) {
                if (info.getUid() == loginInfo.getUid()) {
                    loginList.remove(info);
                    break;
                }
            }
        }

        int uid = UserSessionManager.getInstance().getUid();

        String mobile = "";
        if (loginInfo != null && loginInfo.isBindMobile()) {
            mobile = loginInfo.getMobile();
        }

        Bundle bundle = new Bundle();
        // A bound mobile number takes precedence as the hint for the next login; otherwise a
        // non-zero uid is passed, and with neither the bundle stays empty.
        if (!TextUtils.isEmpty(mobile)) {
            bundle.putString("prefer_mobile", mobile);
        } else if (uid != 0) {
            bundle.putInt("prefer_id", uid);
        }

        LaunchManager.launchWithTypeAndExtras(mAc, 1, bundle);
        // Only failures of this request are logged; success needs no handling.
        AccountApi.getInstance().fetchServerTime(new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse responseEntity) {
            }

            @Override
            public void onError(int status, String message) {
                Logger2.log(new Object[]{"logout result: " + message});
            }
        });

        MuMuApiImpl.getInstance().realLogout(mAc, 204);

        UserSessionManager.getInstance().addLogin(loginInfo);

        // The dialog's check result decides whether the account stays in the shared login data;
        // unchecked removes it.
        if (!isCheck) {
            ShareLoginManager.INSTANCE.removeLoginInfo(loginInfo);
        }
    }

    private void confirmLogout() {
        // Records the event before the dialog opens; the second record happens only once the user
        // confirms.
        LegacySdkApi.clearUser("退出登录");
        QuitLoginDialog.showDialog(mAc, new QuitLoginDialog.ResultCallback() {
            @Override
            public void onResult(boolean isCheck) {
                LegacySdkApi.saveCredentials("退出登录", "点击退出登录");
                performLogout(isCheck);
            }
        });
    }

    public static UserCenterMenuFragment newInstance() {
        return new UserCenterMenuFragment();
    }

    @Override
    public boolean onBackPressed() {
        back();
        // Always consumes the back press so the host activity does not handle it as well.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_menu"), container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromSource = bundle.getInt("from", 0);
        }

        TitleBarView viewTitleBar = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));

        viewTitleBar.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_setting")));

        viewTitleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAc.finish();
            }
        });

        ListView lvMenuList = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_list"));

        int[] menuFlags = ClientFeatureFlags.isSwitchAccountDisabled() ?
                menuItemsReduced : menuItemsAll;

        adapter = new MenuAdapter(menuFlags);
        lvMenuList.setAdapter(adapter);
        lvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id is the string resource id that MenuAdapter returns, so the branches below
                // compare resource ids.
                int item = (int) id;

                if (item == ResourceHelper.getResId("string", "mumu_sdk_user_center_switch_account")) {
                    LegacySdkApi.saveCredentials("设置", "切换账号");
                    entry(new SwitchAccountFragment(), true);
                } else if (item == ResourceHelper.getResId("string", "mumu_sdk_user_center_change_phone")) {
                    entry(new ChangeMobileFragment(), true);
                } else if (item == ResourceHelper.getResId("string", "mumu_sdk_user_center_bind_account_and_set_password")) {
                    LegacySdkApi.saveCredentials("设置", "账号与安全");
                    entry(new AccountSecurityFragment(), true, "AccountManageFragment");
                } else if (item == ResourceHelper.getResId("string", "mumu_sdk_user_center_feedback_title")) {
                    // 客服
                    try {
                        // The host activity finishes right after the feedback page opens. An
                        // exception from either step is only printed, which leaves the menu open
                        // if opening failed.
                        BrowserLauncher.open(getActivity(), "SDK个人中心设置页");

                        mAc.finish();
                        LegacySdkApi.saveCredentials("设置", "意见反馈");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item == ResourceHelper.getResId("string", "mumu_sdk_exit_login")) {
                    LegacySdkApi.saveCredentials("设置", "退出登录");
                    confirmLogout();
                } else if (item == ResourceHelper.getResId("string", "mumu_sdk_user_center_wechat_title")) {
                    // 微信绑定
                    UserInfo2 currentUser = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
                    if (currentUser != null && currentUser.isBindWechat()) {
                        Toaster.show("已经绑定微信了，解绑页面待完成");
                        return;
                    }
                    Fragment fragment = new WechatQrcodeFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("from", 2);
                    fragment.setArguments(bundle1);
                    entry(fragment, true);
                }

            }
        });

        LegacySdkApi.clearUser("设置");
        return view;
    }
}
