/*
 * Hosts the game: it creates the native runtime, loads the game URL, and links named messages
 * between the game script and Android. The game sends requests for the safe area, login, links,
 * video and quitting through the handlers registered in setExternalInterfaces, and each answer
 * goes back through callExternalInterface under a matching Res name. Login state comes from the
 * channel SDK callback set up in initSdk and is cached in loginInfo, so a later login request can
 * be answered at once. The static nativeAndroid and videoState are shared with VideoDialog, which
 * reports copy and playback progress through them, and the lifecycle, start, result, permission,
 * focus and touch callbacks are also passed to the channel SDK.
 */
package com.yh.gzcq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.SdkFunction;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.xieyi.FirstActivityBase;
import com.yh.gzcq.data.APPConfig;
import com.yh.gzcq.data.APPVersion;
import com.yh.gzcq.msg.MessageManager;
import com.yh.gzcq.utils.IpUntil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Static; VideoDialog reaches the runtime through this field to pause and resume it and to
     * send video state.
     */
    public static EgretNativeAndroid nativeAndroid;
    public Context context;
    protected Activity activity;
    /**
     * Holds "uid:token" from the last successful SDK login; it stays null until a login succeeds
     * and is reset to null on SDK codes 7, 10 and 999.
     */
    private String loginInfo;
    /**
     * Safe-area insets in pixels, sent to the game by ReqSafeArea; getCutoutInfo sets them, and
     * they stay 0 when no cutout rects are found.
     */
    private int screenTopMargin = 0;
    private int screenBottomMargin = 0;
    private int screenLeftMargin = 0;
    private int screenRightMargin = 0;

    // 视频播放
    protected VideoDialog mVideoDialog;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    private int mVideoCurrantPosition = 0;


    /**
     * VideoDialog writes 2 or 3 after the copy step and 5 after playback ends or fails, and it
     * pushes each change to the game as Res_ShowCGVideo.
     */
    public static String videoState = "1";//1未开始，2文件就绪，3文件错误，5播放结束


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // The screen is kept on, landscape is locked and the system bars are hidden before the
        // runtime view is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE);
        // These run before the runtime exists and fill in the APPVersion and APPConfig values.
        APPVersion.ins.init(this);
        getChannelId();
        getAppName();
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 the method returns here, so the game, the video copy and the SDK
        // setup never start.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        //开启沉浸式模式
        nativeAndroid.config.immersiveMode = true;
        //开启处理刘海屏
        nativeAndroid.config.useCutout = true;

        // The runtime preloads from the path given by APPConfig.
        nativeAndroid.config.preloadPath = APPConfig.ins.getAPP_preloadPath();
        enterGame();
        // Copies the bundled splash video into the app's external Downloads/video folder, which
        // sets videoState to 2 or 3 and tells the game.
        String videoPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/video";
        VideoDialog.Deposit(activity, videoPath, "splash.mp4");

        // SDK setup comes last, after the runtime and its interfaces exist, because its login
        // callback calls into the runtime.
        initSdk();
    }

    private void initSdk() {
        // State code 0 caches the login and sends it as ResLogin, and codes 7, 10 and 999 clear
        // the cache and send ResLoginOut. The other listed codes, including the payment results,
        // are only logged, and codes not listed do nothing.
        ChannelSdkContext.init(this, (stateCode, message, exts) -> {
            switch (stateCode) {
                case 0:
                    // For example, uid u1 and token t9 give loginInfo "u1:t9".
                    loginInfo = SdkFunction.getLoginData().get("uid") + ":" + SdkFunction.getLoginData().get("token");
                    nativeAndroid.callExternalInterface("ResLogin", loginInfo);
                    Log.i("", "sdk 登录成功");
                    break;
                case 1:
                    Log.i("", "sdk 登录失败 " + message);
                    break;
                case 2:
                    Log.i("", "sdk 登录取消：" );
                    break;
                case 7:
                    loginInfo = null;
                    nativeAndroid.callExternalInterface("ResLoginOut", "");
                    Log.i("", "sdk 登出成功:" + message);
                    break;
                case 10:
                    loginInfo = null;
                    nativeAndroid.callExternalInterface("ResLoginOut", "");
                    Log.i("", "sdk 切换账号:" + message);
                    break;
                case 999:
                    loginInfo = null;
                    nativeAndroid.callExternalInterface("ResLoginOut", "");
                    Log.i("", "sdk 账号已注销" + message);
                    break;
                case 998:
                    Log.i("", "sdk 未满15天登录，本次注销取消！" + message);
                    break;
                case 3:
                    Log.i("", "sdk 支付成功");
                    break;
                case 4:
                    Log.i("", "sdk 支付失败");
                    break;
                case 5:
                    Log.i("", "sdk 支付取消");
                    break;
            }
        });

        // The activity is handed to the channel SDK only after the callback above is registered.
        ChannelSdk.getInstance().initMainActivity(this);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is passed, landscape is requested, so no caller can rotate the
        // game.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 稳定、可靠获取渠道ID
     */
    private void getChannelId() {
        try {
            final ApplicationInfo applicationInfo =
                    getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            final Bundle metaData = applicationInfo.metaData;
            String channelId = null;

            if (metaData != null) {
                // An Integer meta-data value is used as is. A String is trimmed and used only if
                // it is all digits, so " 42 " becomes "42" while "4a" is ignored. Any other type
                // is ignored.
                Object raw = metaData.get("GAME_CHANNEL");

                if (raw instanceof Integer) {
                    channelId = String.valueOf((Integer) raw);
                } else if (raw instanceof String) {
                    String str = ((String) raw).trim();
                    if (!TextUtils.isEmpty(str) && str.matches("\\d+")) {
                        channelId = str;
                    }
                }
            }

            // When no valid id is found, or an exception is caught below, APPConfig.CHANNEL_ID
            // keeps the value it already had.
            if (!TextUtils.isEmpty(channelId)) {
                APPConfig.CHANNEL_ID = channelId;
            }

            Log.d("Tag", "channelId : " + APPConfig.CHANNEL_ID);
        } catch (Exception e) {
            Log.e("Tag", "getChannelId error, keep default channel 58", e);
        }
    }

    public void enterGame() {
        // The cutout setup runs before initialize so that the top margin can be put into the URL.
        getCutoutInfo();
        // The URL carries the device IP, the top margin at this moment and the current time in
        // milliseconds, which makes each launch URL differ.
        boolean result = nativeAndroid.initialize(APPConfig.ins.getAPP_gameUrl() + "?ip=" + IpUntil.getIPAddress(this) + "&safeTop=" + screenTopMargin + "&time=" + System.currentTimeMillis());
        // If the runtime fails to start, no interfaces are registered and no view is shown.
        if (result != true) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The handlers and messages are registered before the root view is shown.
        setExternalInterfaces();       //加载监听
        MessageManager.ins.initMsgs(this);
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    private void setExternalInterfaces() {
        // Replies "top:bottom:left:right:" with a trailing colon. Only the left inset is scaled,
        // by 1136 over the real screen width: an 80 px inset on a 2272 px width gives 80*1136/2272
        // = 40. Top, bottom and right stay in pixels. The values are read at request time, so
        // insets applied after launch are included.
        nativeAndroid.setExternalInterface("ReqSafeArea", (String msg) -> {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(size);
            Log.e("进入游戏,刘海高：", screenLeftMargin * 1136 / size.x + "");
            String text = screenTopMargin + ":" + screenBottomMargin + ":" + screenLeftMargin * 1136 / size.x + ":" + screenRightMargin + ":";
            nativeAndroid.callExternalInterface("ResSafeArea", text);
        });

        //js请求登录
        nativeAndroid.setExternalInterface("ReqLogin", (String msg) -> {
            // Without a cached login, the SDK login flow starts and the answer arrives later
            // through the initSdk callback; otherwise the cached value is sent back at once.
            if (TextUtils.isEmpty(loginInfo)) {
                SdkFunction.login(MainActivity.this);
            } else {
                nativeAndroid.callExternalInterface("ResLogin", loginInfo);
            }
        });

        nativeAndroid.setExternalInterface("Req_OpenUrl", (String msg) -> {
            try {
                JSONObject jO = new JSONObject(msg);
                String url = jO.getString("linkUrl");
                if (TextUtils.isEmpty(url)) return;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
                final String finalUrl = url;
                // The link is opened on the UI thread through the overridden startActivity, so the
                // channel SDK sees it too. If no app can handle it, a toast is shown instead.
                runOnUiThread(() -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "没有可用的浏览器应用", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // 视频
        nativeAndroid.setExternalInterface("Req_ShowCGVideo", (String msg) -> {
            Log.e("", "Req_ShowCGVideo" + msg);
            // Only "videoState" and "play" are acted on. "play" builds a new dialog each time and
            // keeps it in mVideoDialog for the pause and resume hooks.
            if (msg.equals("videoState")) {//查询视频播放状态
                nativeAndroid.callExternalInterface("Res_ShowCGVideo", videoState);
            } else if (msg.equals("play")) {
                mVideoDialog = new VideoDialog(context);
                mVideoDialog.showSplash(activity);
            }

        });


        // The privacy refusal is recorded first; 300 ms later the activity finishes and the
        // process ends.
        nativeAndroid.setExternalInterface("REQ_QUIT_AGREEMENT", msg -> {
            // 保存取消状态
            FirstActivityBase.cancelPrivacy(this);

            // 延迟退出
            new Handler().postDelayed(() -> {
                finish();                 // 关闭当前 Activity
                System.exit(0);           // 退出整个进程
            }, 300);
        });


    }

    public void getCutoutInfo() {
        // On Android 9 and later, a listener copies the cutout's safe insets each time window
        // insets are applied and returns the insets unchanged; with no cutout or no bounding rects
        // the margins keep their old values. Below Android 9, the top margin is set at once to the
        // status bar height and the bottom margin to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new android.view.View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(android.view.View v, WindowInsets insets) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (null == displayCutout) {
                        Log.e("notch", "无刘海");
                    } else {
                        if (!displayCutout.getBoundingRects().isEmpty()) {
                            Log.e(" ", "该手机有刘海");

                            screenLeftMargin = displayCutout.getSafeInsetLeft();
                            screenBottomMargin = displayCutout.getSafeInsetBottom();
                            screenTopMargin = displayCutout.getSafeInsetTop();
                            screenRightMargin = displayCutout.getSafeInsetRight();

                        }
                    }
                    return insets;
                }
            });
        } else {
            //Build.VERSION.SDK_INT < Build.VERSION_CODES.P 低于安卓9的版本
            screenTopMargin = getStatusBarHeight(getResources());
            screenBottomMargin = 0;
        }
    }

    //获取顶部状态栏高度
    public static int getStatusBarHeight(Resources resources) {
        // Reads the platform's status_bar_height dimension in pixels.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    //获取app应用名称
    private void getAppName() {
        try {
            // Stores the application label as a String; a failure is only printed and leaves
            // appName unchanged.
            APPConfig.appName = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).loadLabel(getPackageManager()) + "";
            Log.d("稳定、可靠获取App名称", APPConfig.appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // If the channel provides its own exit flow, it handles the back key: confirming finishes
        // the activity and ends the process, and cancelling does nothing. Otherwise a local
        // confirm dialog does the same.
        if (SdkFunction.isChannelExit()) {
            SdkFunction.exit(new ExitListener() {
                @Override
                public void onConfirm() {
                    finish();
                    System.exit(0);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("是否确认退出游戏？")
                    .setPositiveButton("确定",
                            (dialog, which) -> {
                                finish();
                                System.exit(0);
                            })
                    .setNegativeButton("取消",
                            (dialog, which) -> {
                            }).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From onStart to onDestroy, each callback calls super first and then passes the event to
        // the channel SDK.
        ChannelSdkContext.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelSdkContext.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelSdkContext.onResume(this);
        // 视频恢复播放
        if (mVideoDialog != null) {
            // This runs only once a video dialog has been created: playback resumes from the
            // position saved in onPause.
            VideoDialog.mVideoView.seekTo(mVideoCurrantPosition);
            VideoDialog.mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelSdkContext.onPause(this);
        // 视频暂停
        if (mVideoDialog != null) {
            // The position is saved before pausing so that onResume can seek back to it.
            mVideoCurrantPosition = VideoDialog.mVideoView.getCurrentPosition();
            VideoDialog.mVideoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelSdkContext.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelSdkContext.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result, intent, start, permission, configuration and focus events are passed on the same
        // way, after super.
        ChannelSdkContext.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelSdkContext.onNewIntent(this, intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ChannelSdkContext.startActivityForResult(this, intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ChannelSdkContext.startActivityForResult(this, intent, requestCode, options);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        ChannelSdkContext.startActivity(this, intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        ChannelSdkContext.startActivity(this, intent, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelSdkContext.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelSdkContext.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelSdkContext.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The SDK sees each touch before the view hierarchy does; the return value comes only from
        // super.
        ChannelSdkContext.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
