/*
 * Shows a privacy prompt whose HTML text comes from the "privacy_content" argument and reports the
 * user's choice to MuMuApiImpl's handler through onPrivacyResult. Confirm finishes the host
 * without a result and reports true. Cancel opens a second dialog: its confirm dismisses it,
 * finishes the host and reports false, while its close only dismisses it, so the prompt stays up.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.HtmlTextView;

public class PrivacyFragment extends BaseFragment implements FragmentBackHandler {
    private Dialog dialog;
    private View rootView;

    /**
     * The Bundle is attached even though it is empty, so getArguments() in onResume is non-null
     * and the content falls back to "" unless a caller adds it.
     */
    public static PrivacyFragment newInstance() {
        PrivacyFragment privacyFragment = new PrivacyFragment();
        Bundle bundle = new Bundle();
        privacyFragment.setArguments(bundle);
        return privacyFragment;
    }

    private void showPrivacyCancelDialog() {
        Dialog dialog2 = new Dialog(getActivity(), ResourceHelper.getResId("style", "MuMuSdkDialogThemeCenterDisplay"));
        this.dialog = dialog2;
        // The window feature must be requested before setContentView, or Android throws.
        dialog2.requestWindowFeature(1);
        this.dialog.setContentView(ResourceHelper.getResId("layout", "mumu_sdk_privacy_cancel_dialog"));
        Window window = this.dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.gravity = 17;
                window.setAttributes(attributes);
            }
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        ((Button) this.dialog.findViewById(ResourceHelper.getResId("id", "mumu_sdk_dialog_confirm"))).setOnClickListener(new View.OnClickListener() {
            // The dialog is dismissed before the host is finished and the refusal is reported. If
            // no activity API is available, false is still reported.
            public void onClick(View view) {
                if (PrivacyFragment.this.dialog != null) {
                    PrivacyFragment.this.dialog.dismiss();
                    BaseActivityApi privacyFragmentActivityApi = PrivacyFragment.this.getBaseActivityApi();
                    if (privacyFragmentActivityApi != null) {
                        privacyFragmentActivityApi.finishWithoutResult(PrivacyFragment.this.mAc);
                    }
                    MuMuApiImpl.getInstance().getHandler().onPrivacyResult(false, "");
                }
            }
        });
        ((Button) this.dialog.findViewById(ResourceHelper.getResId("id", "mumu_sdk_dialog_close"))).setOnClickListener(new View.OnClickListener() {
            // Only the cancel dialog closes here; the privacy page stays up and nothing is
            // reported.
            public void onClick(View view) {
                if (PrivacyFragment.this.dialog != null) {
                    PrivacyFragment.this.dialog.dismiss();
                }
            }
        });
        this.dialog.show();
    }

    public boolean onBackPressed() {
        return true;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_privacy_dialog_page"), viewGroup, false);
        this.rootView = inflate;
        inflate.findViewById(ResourceHelper.getResId("id", "mumu_sdk_confirm")).setOnClickListener(new View.OnClickListener() {
            // The host is finished first, and acceptance is reported with an empty string even
            // when no activity API is found.
            public void onClick(View view) {
                BaseActivityApi privacyFragmentActivityApi = PrivacyFragment.this.getBaseActivityApi();
                if (privacyFragmentActivityApi != null) {
                    privacyFragmentActivityApi.finishWithoutResult(PrivacyFragment.this.mAc);
                }
                MuMuApiImpl.getInstance().getHandler().onPrivacyResult(true, "");
            }
        });
        this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_cancel")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrivacyFragment.this.showPrivacyCancelDialog();
            }
        });
        return this.rootView;
    }

    /**
     * The text is reloaded on every resume. Any exception from the lookup or the HTML parse is
     * logged and leaves the previous text in place.
     */
    public void onResume() {
        super.onResume();
        String string = getArguments().getString("privacy_content", "");
        try {
            ((HtmlTextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_tips"))).setText(Html.fromHtml(string), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
