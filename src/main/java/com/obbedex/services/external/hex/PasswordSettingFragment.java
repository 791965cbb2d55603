/*
 * Shows a single field for setting a login password and sends it along with the session token.
 * Pressing submit rejects an empty entry; otherwise the button is swapped for a loading view while
 * the request runs. On success the password flag is set on both the current sub account and the
 * stored login record, and the screen closes. On failure the button comes back and the server
 * message is shown.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;

public class PasswordSettingFragment extends BaseFragment {
    private EditText passwordInput;
    private Button submitButton;
    private LoadingView loadingView;

    public static PasswordSettingFragment newInstance() {
        return new PasswordSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_password_setting"), container, false);
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        // The title bar offers both actions: close calls close() and the back title calls back(),
        // each handled by the base fragment.
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pw_title")));

        submitButton = (Button) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_button"));
        loadingView = (LoadingView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_bar_view"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordInput is assigned further down in onCreateView. That works because this
                // code runs only on click, after the view has been built.
                String inputPassword = passwordInput.getText().toString();
                if (TextUtils.isEmpty(inputPassword)) {
                    Toaster.showToast(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
                } else {
                    // Hiding the button keeps it from being pressed again during the request,
                    // until onError restores it.
                    loadingView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);

                    // The token is read from the session at click time, not when the screen was
                    // created.
                    AccountApi.getInstance().fetchNotice(UserSessionManager.getInstance().getToken(), inputPassword, new ApiResponseCallback<BaseResponse>(getActivity()) {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            Toaster.showToast(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_success")));
                            // Each record is updated only if it exists, so a missing sub account
                            // or login does not stop the screen from closing.
                            UserInfo2 info = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
                            if (info != null) {
                                info.setSetPsw(true);
                                UserSessionManager.getInstance().setSubAccount(info);
                            }
                            LoginInfo login = UserSessionManager.getInstance().getValidLogin();
                            if (login != null) {
                                login.setSetPsw(true);
                                UserSessionManager.getInstance().storeLogin(login);
                            }
                            close();
                        }

                        @Override
                        public void onError(int code, String message) {
                            loadingView.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                            Toaster.showToast(getActivity(), message);
                        }
                    });
                }
            }
        });

        passwordInput = (EditText) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting"));
        ImageView imgClear = (ImageView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_clean"));
        ImageView imgShow = (ImageView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_show_pwd"));
        // Hands the field and its clear and show-password icons to the shared base-class setup.
        initEditText(passwordInput, imgClear, imgShow);
        return rootView;
    }
}
