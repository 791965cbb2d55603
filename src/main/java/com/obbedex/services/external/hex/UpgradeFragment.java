/*
 * Shows an upgrade prompt and then the download and install controls for a new app package, driven
 * by UpgradeApi.MANAGER. The buttons call the manager, and the manager reports back through the
 * UpgradeListener methods, which map each event to an UpgradeState and apply it with
 * setStateWithMessage. onCreateView binds the views, starts the upgrade service and registers the
 * listener; onDestroy unregisters it. The UpgradeInfo comes from the fragment arguments set by
 * newInstance, and without it the host activity is finished.
 */
package com.obbedex.services.external.hex;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuUpgradeView;

import java.io.Serializable;
import java.util.List;

public class UpgradeFragment extends BaseFragment implements FragmentBackHandler, UpgradeApi.UpgradeListener {

    private View rootView;
    private View displayLayout;
    private View operateLayout;
    private MuMuUpgradeView upgradeView;
    private View operateBoard;
    private View doneBoard;
    private Button pauseButton;
    private Button resumeButton;
    private Button retryButton;

    /**
     * Read from the "upgrade_data" argument in bindViews; null means bindViews finished the
     * activity before binding any views.
     */
    private UpgradeInfo upgradeInfo;

    /**
     * Stores only the response's UpgradeInfo, under the key bindViews reads back.
     */
    public static Fragment newInstance(StatusResponse data) {
        Fragment iFragment = new UpgradeFragment();
        Bundle iBundle = new Bundle();
        iBundle.putSerializable("upgrade_data", data.getUpgradeInfo());
        iFragment.setArguments(iBundle);
        return iFragment;
    }

    private void setState(UpgradeState state) {
        setStateWithMessage(state, "");
    }

    /**
     * Only PREPARE shows the display layout; every other state shows the operate layout, with the
     * done board replacing the operate board in DONE. Pause, resume and retry each appear in
     * exactly one state: DOWNLOAD, PAUSE and ERROR.
     */
    private void setStateWithMessage(UpgradeState state, String message) {

        displayLayout.setVisibility(UpgradeState.PREPARE.equals(state) ? View.VISIBLE : View.GONE);
        operateLayout.setVisibility(UpgradeState.PREPARE.equals(state) ? View.GONE : View.VISIBLE);
        operateBoard.setVisibility(UpgradeState.DONE.equals(state) ? View.GONE : View.VISIBLE);
        doneBoard.setVisibility(UpgradeState.DONE.equals(state) ? View.VISIBLE : View.GONE);

        resumeButton.setVisibility(UpgradeState.PAUSE.equals(state) ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(UpgradeState.DOWNLOAD.equals(state) ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(UpgradeState.ERROR.equals(state) ? View.VISIBLE : View.GONE);

        switch (state) {
            case DOWNLOAD:
                // Resets the progress text to the default; onProgress replaces it right after with
                // real figures.
                upgradeView.updateState(UpgradeState.DOWNLOAD);
                upgradeView.setProgressText(getString(ResourceHelper.getResId("string","mumu_sdk_upgrade_progress_default")));
                break;
            case PAUSE:
                upgradeView.updateState(UpgradeState.PAUSE);
                break;
            case DONE:
                upgradeView.updateState(UpgradeState.DONE);
                break;
            case ERROR:
                upgradeView.updateState(UpgradeState.ERROR);
                // The message is formatted into the error text; setState passes an empty string
                // here.
                upgradeView.setProgressText(String.format(getString(ResourceHelper.getResId("string","mumu_sdk_upgrade_download_error")), message));
                break;
            default:
                break;
        }
    }

    /**
     * Sends nothing when upgradeInfo is null.
     */
    private void reportEvent(String type) {
        if (upgradeInfo != null) {
            AnalyticsEvents.reportUpgrade(type, upgradeInfo.getVersion(), upgradeInfo.getUrl(), upgradeInfo.getMd5(), upgradeInfo.getSize());
        }
    }

    private void bindViews() {
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments such as those from newInstance.
        Serializable data = getArguments().getSerializable("upgrade_data");
        if (data instanceof UpgradeInfo) {
            upgradeInfo = (UpgradeInfo) data;
        }
        if (upgradeInfo == null) {
            BaseActivityApi baseActivityApi = getBaseActivityApi();
            if (baseActivityApi != null) {
                baseActivityApi.finishActivityNow(mAc);
            }
            return;
        }

        displayLayout = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_layout_display"));
        operateLayout = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_layout_operate"));
        upgradeView = (MuMuUpgradeView) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_view"));
        operateBoard = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_board_operate"));
        doneBoard = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_board_done"));
        TextView title = (TextView) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_title"));
        TextView description = (TextView) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_description"));
        Button startButton = (Button) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_start"));
        Button quitButton = (Button) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_quit"));
        pauseButton = (Button) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_operate_pause"));
        resumeButton = (Button) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_operate_resume"));
        retryButton = (Button) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_operate_retry"));
        Button doneRetry = (Button) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_done_retry"));
        Button doneInstall = (Button) rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_upgrade_done_install"));

        title.setText(upgradeInfo.getTips());
        // Converts bytes to MiB for display, e.g. a size of 52428800 gives 50.0.
        description.setText(String.format(getString(ResourceHelper.getResId("string","mumu_sdk_upgrade_tips_size")), upgradeInfo.getSize() * 1.0 / 1048576));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("upgrade_download");
                UpgradeApi.MANAGER.prepareUpgrade(upgradeInfo, false);
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Special builds finish every app task (on API 21 and above) and then end the
                // process; other builds only send the user to the home screen.
                if (DeviceChecker.isSpecialBuild()) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityManager am = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
                        if (am != null) {
                            List<ActivityManager.AppTask> list = am.getAppTasks();
                            for (ActivityManager.AppTask info : list) {
                                info.finishAndRemoveTask();
                            }
                        }
                    }
                    System.exit(0);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeApi.MANAGER.pauseDownload();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeApi.MANAGER.resumeDownload();
                reportEvent("upgrade_download");
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call as the start button, with false; the done-board retry below passes
                // true instead.
                UpgradeApi.MANAGER.prepareUpgrade(upgradeInfo, false);
                reportEvent("upgrade_install");
            }
        });

        doneInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeApi.MANAGER.installApk(getActivity());
                reportEvent("upgrade_install");
            }
        });

        doneRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeApi.MANAGER.prepareUpgrade(upgradeInfo, true);
            }
        });

        // Starts in PREPARE, so only the prompt with start and quit is visible.
        setState(UpgradeState.PREPARE);
        reportEvent("upgrade_display");
    }

    @Override
    public void onUpgradeReady(UpgradeInfo upgradeInfo) {
        setState(UpgradeState.DOWNLOAD);
    }

    @Override
    public void onDownloadPaused() {
        setState(UpgradeState.PAUSE);
    }

    @Override
    public void onCancel() {
        // A cancel callback returns the view to the downloading state rather than to the prompt.
        setState(UpgradeState.DOWNLOAD);
    }

    @Override
    public void onProgress(long completeSize, long totalSize) {
        // Re-applies DOWNLOAD on every update, so a progress event also brings the screen back
        // from other states.
        setState(UpgradeState.DOWNLOAD);

        // Clamped to 0..100 percent, e.g. 5 MiB of 20 MiB gives 25; both sizes are also shown in
        // MiB.
        int progress = (int) Math.min(100, Math.max(0, completeSize * 100 / totalSize));
        String text = String.format(getString(ResourceHelper.getResId("string","mumu_sdk_upgrade_progress")), completeSize * 1.0 / 1048576, totalSize * 1.0 / 1048576);
        upgradeView.setProgress(progress, text);
    }

    @Override
    public void onDownloadFinished() {
        setState(UpgradeState.DONE);
    }

    @Override
    public void onError2(int erroCode, String error) {
        setStateWithMessage(UpgradeState.ERROR, error);
    }

    /**
     * Takes no action on back presses and always reports them as handled.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused; a reused view is first detached from its old
        // parent, ending any transition, before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout","mumu_sdk_upgrade_layout"), container, false);
        } else {
            ViewGroup iOldParent = (ViewGroup) rootView.getParent();
            if (iOldParent != null) {
                iOldParent.endViewTransition(rootView);
                iOldParent.removeView(rootView);
            }
        }
        // Re-binds views and listeners on every view creation, including a reused root view.
        bindViews();

        WorkServiceHandler.startUpgradeService(getActivity());
        UpgradeApi.MANAGER.addListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        UpgradeApi.MANAGER.removeListener(this);
        super.onDestroy();
    }

    public enum UpgradeState {
        PREPARE,
        DOWNLOAD,
        PAUSE,
        DONE,
        ERROR
    }

}
