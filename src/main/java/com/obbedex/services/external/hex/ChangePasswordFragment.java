/*
 * Screen for changing the account password by typing the old and new one. onCreateView inflates
 * the layout, wires the title bar, adds a footer link that opens ModifyPasswordFragment as another
 * route, and sets up both inputs. The confirm handler checks both fields and swaps the button for
 * a loading view. It then sends both passwords through AccountApi.updatePassword. On error the
 * callback restores the button and shows the message; on success it shows a toast and closes.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;

/**
 * 修改密码首页
 */
public class ChangePasswordFragment extends BaseFragment {
    private EditText oldPasswordEdit; /*原密码输入控件*/
    private EditText newPasswordEdit; /*新密码输入控件*/
    private Button confirmButton; /*确认按钮*/
    private LoadingView loadingView; /*提交请求加载显示控件*/

    public ChangePasswordFragment() {

    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts, ids and strings are all looked up by resource name through ResourceHelper, so a
        // renamed resource fails at run time, not at compile time.
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_pw_modify_password"), container, false);

        TitleBarView titleBar = (TitleBarView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The back arrow also calls close(), so back and close do the same thing on this screen.
        titleBar.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pw_title")));

        FooterView footerView = (FooterView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_pw_modify_pw_footer"));
        footerView.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry(ModifyPasswordFragment.newInstance());
            }
        }, ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_by_code"));

        oldPasswordEdit = (EditText)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_old"));
        // The old password gets only a clear button. The new password also gets a show-password
        // toggle, passed as the third view.
        initEditText(oldPasswordEdit, view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_old_clean")));
        newPasswordEdit = (EditText)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_new"));
        initEditText(newPasswordEdit, view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_new_clean")),
                view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_new_show_pwd")));

        confirmButton = (Button)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_modify_password_button"));
        loadingView = (LoadingView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_modify_password_button_bar_view"));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first empty field with a hint toast. Only emptiness is
                // tested, so a password of spaces still goes to the server.
                String oldPassword = oldPasswordEdit.getEditableText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    Toaster.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_original_hint")));
                    return;
                }

                String newPassword = newPasswordEdit.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    Toaster.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_new_hint")));
                    return;
                }

                // Hiding the button while the request runs blocks a second submit. Only onError
                // brings the button back.
                loadingView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);

                final ApiResponseCallback<BaseResponse> callback = new ApiResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onError(int code, String msg) {
                        loadingView.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        Toaster.show(getActivity(), msg);
                    }

                    @Override
                    public void onSuccess(final BaseResponse t) {
                        Toaster.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_success")));
                        close();
                    }
                };
                AccountApi.getInstance().updatePassword(oldPassword, newPassword, callback);
            }
        });

        return view;
    }
}
