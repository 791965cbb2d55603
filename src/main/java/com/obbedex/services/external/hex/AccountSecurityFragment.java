/*
 * Shows a four-row account security menu for mobile, WeChat, login password and pay password, and
 * sends each row tap to the matching bind, change or identify screen. Row titles and status texts
 * sit in two parallel static arrays indexed by position. refreshStatus fills the status texts from
 * the current sub-account before the view is inflated, and the adapter reads them on each getView.
 * Row taps are matched by item id, which the adapter sets equal to the row's title string resource
 * id. A WeChat unbind passes through a confirmation dialog and then a network call; on success it
 * updates the stored login, the sub-account and the WeChat status row.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

public class AccountSecurityFragment extends BaseFragment {
    /**
     * Title string resource ids, one per row; this order fixes the row positions that statusTexts
     * must follow.
     */
    private static final int[] menuTitleIds = new int[]{
            ResourceHelper.getResId("string", "mumu_sdk_user_center_account_mobile"),
            ResourceHelper.getResId("string", "mumu_sdk_user_center_account_wechat"),
            ResourceHelper.getResId("string", "mumu_sdk_login_pwd_set"),
            ResourceHelper.getResId("string", "mumu_sdk_pay_pwd_set"),
    };

    /**
     * Status text per row, in the same order as menuTitleIds. Because it is static, all instances
     * share this array, and it is overwritten by refreshStatus and after a WeChat unbind.
     */
    private static final String[] statusTexts = new String[]{"未绑定", "未绑定", "未设置", "未设置"};

    private MenuAdapter adapter;

    public AccountSecurityFragment() {
    }

    /**
     * Wires the title bar's back and close actions, then attaches the menu adapter and click
     * listener; onCreateView calls it once, right after inflation.
     */
    private void initViews(View view) {
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            public void onClick(View v) {
                AccountSecurityFragment.this.back();
            }
        }, this.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_bind_account_and_set_password")));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close finishes the whole host activity, while back only leaves this fragment.
                AccountSecurityFragment.this.mAc.finish();
            }
        });

        ListView lv = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_message_list"));
        adapter = new MenuAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id here is getItemId's value, the row's title string resource id, so each
                // branch compares it with the same lookups that built menuTitleIds rather than
                // with positions.
                int stringId = (int) id;
                if (stringId == ResourceHelper.getResId("string", "mumu_sdk_user_center_account_mobile")) {
                    LegacySdkApi.saveCredentials("账号与安全", "点击手机号码");

                    handleMobileClick();
                } else if (stringId == ResourceHelper.getResId("string", "mumu_sdk_user_center_account_wechat")) {
                    LegacySdkApi.saveCredentials("账号与安全", "点击微信账号");

                    handleWechatClick();
                } else if (stringId == ResourceHelper.getResId("string", "mumu_sdk_login_pwd_set")) {
                    LegacySdkApi.saveCredentials("账号与安全", "点击登录密码");

                    handlePasswordClick();
                } else if (stringId == ResourceHelper.getResId("string", "mumu_sdk_pay_pwd_set")) {
                    LegacySdkApi.saveCredentials("账号与安全", "点击支付密码");

                    openAccountManage();
                }
            }
        });
    }

    /**
     * Opens the WeChat QR code screen with from set to 3 and the given value as verify_type:
     * mobi_bind from the mobile row, psw_change from the password row.
     */
    private void openWechatQrcode(String oauthResInfo) {
        WechatQrcodeFragment fragment = new WechatQrcodeFragment();
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("verify_type", oauthResInfo);
        fragment.setArguments(args);
        this.entry(fragment, true, "WechatQrcodeFragment");
    }

    /**
     * Sends the request with the login token. On success it clears the WeChat flag on both the
     * stored login and the current sub-account, then updates only the WeChat row's status text and
     * redraws the list. The progress dialog is dismissed in the success, error and settled
     * callbacks.
     */
    private void unbindWechat(final String mTicket) {
        final ProgressDialog progressDialog = ProgressDialog.createWithResId(getActivity(), ResourceHelper.getResId("string", "mumu_sdk_user_center_wechat_unbind_ing"));
        HttpApi.getInstance().fetchUserFlags(mTicket, new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse result) {
                AnalyticsEvents.trackEvent("account_wechat_unbind_success");

                progressDialog.dismiss2();

                LegacySdkApi.saveCredentials("微信账号", "微信账号-完成微信账号解绑");
                ToastUtil.showShort("解绑成功");

                // Either record may be absent; each is updated and stored back only when present.
                LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                if (loginInfo != null) {
                    loginInfo.setBindWechat(false);
                    UserSessionManager.getInstance().storeLogin(loginInfo);
                }
                UserInfo2 subAccount = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
                if (subAccount != null) {
                    subAccount.setBindWechat(false);
                    UserSessionManager.getInstance().setSubAccount(subAccount);
                }
                statusTexts[1] = "未绑定";
                AccountSecurityFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onSettled() {
                progressDialog.dismiss2();
            }

            @Override
            public void onError(int errorno, String errmsg) {
                AnalyticsEvents.trackEvent("account_wechat_unbind_fail");

                progressDialog.dismiss2();
                ToastUtil.showLong(errmsg);
            }
        });
    }

    /**
     * Stops when the fragment is detached or has no activity, then asks for confirmation before
     * unbinding.
     */
    private void confirmUnbindWechat() {
        if (!isAdded()) {
            return;
        }
        Activity mAc = getActivityContext();
        if (mAc == null) {
            return;
        }
        UserInfo2 subAccount = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        // A sub-account with neither a password nor a bound mobile gets only a warning dialog and
        // no unbind. A missing sub-account skips this check and still reaches the confirmation.
        if (subAccount != null && !subAccount.isSetPsw() && !subAccount.isBindMobile()) {
            ConfirmDialogFragment.showOnlyConfirm(mAc, ResourceHelper.getResId("string", "mumu_sdk_unbind_wechat_without_psw_warn"));
            return;
        }

        ConfirmQuitDialog.showConfirmDialog(mAc, new ConfirmQuitDialog.ConfirmListener() {
            public void onConfirm() {
                // The token is read when the user confirms, not when the dialog opens; with no
                // valid login the unbind is reported as failed and no request is sent.
                LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                if (loginInfo != null) {
                    String ticket = loginInfo.getToken();
                    AccountSecurityFragment.this.unbindWechat(ticket);
                } else {
                    AnalyticsEvents.trackEvent("account_wechat_unbind_fail");

                    ToastUtil.showLong("解绑失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Rebuilds all four status texts from the current sub-account. The mobile row shows the number
     * itself when one is bound, and each password row shows the change text once that password is
     * set. With no sub-account, every row falls back to its unset text.
     */
    private void refreshStatus() {
        UserInfo2 subAccount = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        if (subAccount != null && subAccount.isBindMobile()) {
            statusTexts[0] = subAccount.getMobile();
        } else {
            statusTexts[0] = "未绑定";
        }
        if (subAccount != null && subAccount.isBindWechat()) {
            statusTexts[1] = "已绑定";
        } else {
            statusTexts[1] = "未绑定";
        }
        if (subAccount != null && subAccount.isSetPsw()) {
            statusTexts[2] = "更改";
        } else {
            statusTexts[2] = "未设置";
        }
        if (subAccount != null && subAccount.isSetPayPsw()) {
            statusTexts[3] = "更改";
        } else {
            statusTexts[3] = "未设置";
        }
    }

    /**
     * Checks the account state in this order: a bound mobile opens the change screen; otherwise a
     * set password starts phone binding; otherwise a bound WeChat opens the QR screen with
     * mobi_bind. In every other case, including no sub-account, nothing happens.
     */
    private void handleMobileClick() {
        UserInfo2 user = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        if (user == null) {
            return;
        }

        if (user.isBindMobile()) {
            entry(new ChangeMobileFragment(), true, "AccountMobileFragment");
        } else if (user.isSetPsw()) {
            IdentifyFragment.startBindPhone(mAc);
        } else if (user.isBindWechat()) {
            openWechatQrcode("mobi_bind");
        }
    }

    private void handleWechatClick() {
        UserInfo2 user = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        if (user == null) {
            return;
        }

        // A bound WeChat leads to the unbind confirmation and an unbound one to the bind flow;
        // each path records its own event first.
        if (user.isBindWechat()) {
            AnalyticsEvents.trackEvent("account_wechat_unbind_click");
            confirmUnbindWechat();
        } else {
            AnalyticsEvents.trackEvent("account_wechat_bind_click");
            IdentifyFragment.startWechatBind(mAc);
        }
    }

    private void openAccountManage() {
        IdentifyFragment.startPayPswIdentify(mAc, "AccountManageFragment", false);
    }

    private void handlePasswordClick() {
        UserInfo2 user = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        if (user == null) {
            return;
        }

        // A bound mobile or a set password goes to the set-password flow, and a WeChat-only
        // account goes to the QR screen with psw_change; an account with none of these does
        // nothing.
        if (user.isBindMobile() || user.isSetPsw()) {
            IdentifyFragment.startSetPsw(mAc);
        } else if (user.isBindWechat()) {
            openWechatQrcode("psw_change");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Status texts are refreshed before the view and adapter exist, so the first getView calls
        // read current values.
        refreshStatus();
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_account_manage"), container, false);
        LegacySdkApi.clearUser("账号与安全");

        this.initViews(view);
        return view;
    }

    /**
     * Adapter over menuTitleIds whose item ids are the title resource ids; each row's tip comes
     * from statusTexts at the same position.
     */
    private class MenuAdapter extends BaseAdapter {
        MenuAdapter() {
        }

        public Integer getItem(int i) {
            return menuTitleIds[i];
        }

        public int getCount() {
            return menuTitleIds.length;
        }

        public long getItemId(int i) {
            return (long) menuTitleIds[i];
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given; both text fields are set below, so no
            // old text remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(AccountSecurityFragment.this.getActivity()).inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_menu_item"), parent, false);
            }

            int id = this.getItem(position).intValue();
            TextView tvTitle = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title"));
            // setText with an int treats it as a string resource id.
            tvTitle.setText(id);

            TextView tvTip = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_menu_tip"));
            tvTip.setText(statusTexts[position]);

            return convertView;
        }
    }
}
