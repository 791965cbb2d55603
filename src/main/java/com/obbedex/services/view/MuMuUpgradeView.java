/*
 * A progress panel for a download. It inflates its layout into itself and keeps a tip text, a
 * loading bar, a progress bar and a progress label. It switches their visibility, colours and
 * texts by UpgradeFragment.UpgradeState. Callers push numbers and label text through setProgress
 * or setProgressText, and call updateState on each state change. That call only restyles, except
 * that DONE also sets progress to 100 and replaces the label.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.UpgradeFragment;

public class MuMuUpgradeView extends RelativeLayout
{
    private TextView tipsText;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    private TextView progressText;

    public MuMuUpgradeView(Context context)
    {
        this(context, null);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Inflating with this view as the root attaches the layout's views as children, so the
        // lookups below search them. The layout must contain all four ids, or the fields stay null
        // and the setters fail.
        View.inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_upgrade_view"), this);

        tipsText = findViewById(ResourceHelper.getResId("id", "mumu_sdk_upgrade_tips"));
        loadingBar = findViewById(ResourceHelper.getResId("id", "mumu_sdk_upgrade_loading"));

        progressBar = findViewById(ResourceHelper.getResId("id", "mumu_sdk_upgrade_progress_bar"));
        progressText = findViewById(ResourceHelper.getResId("id", "mumu_sdk_upgrade_progress_tips"));
    }

    public void setProgress(int progress, String text)
    {
        // No range check is done here. The value goes straight to the ProgressBar, which limits it
        // to its own max.
        progressBar.setProgress(progress);
        progressText.setText(text);
    }

    public void updateState(UpgradeFragment.UpgradeState state)
    {
        switch(state)
        {
            // Hides the tip and shows the loading bar. The label keeps its text and only gets the
            // normal colour.
            case DOWNLOAD:
            {
                tipsText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);

                progressText.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_white_50")));
                break;
            }
            // Tip and loading bar visibility stay as the previous state left them. The label text
            // becomes the pause message, so a later setProgress call overwrites it.
            case PAUSE:
            {
                progressText.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_white_50")));
                progressText.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_user_pause"));
                break;
            }
            // Shows the tip in place of the loading bar. The label keeps its current text but
            // switches to the error colour.
            case ERROR:
            {
                tipsText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);

                tipsText.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_tips_download_err"));
                progressText.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_upgrade_text_color_red")));
                break;
            }
            case DONE:
            {
                tipsText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);

                tipsText.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_tips_download_success"));
                progressText.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_upgrade_text_color_blue")));
                progressText.setText(ResourceHelper.getResId("string", "mumu_sdk_upgrade_download_success"));
                // Setting 100 fills the bar only while its max is 100, the ProgressBar default.
                progressBar.setProgress(100);
                break;
            }
            // Any other state leaves the view unchanged.
            default:
                break;
        }
    }



    public void setProgressText(String text)
    {
        progressText.setText(text);
    }


}
