/*
 * Hosts a full-screen web page given by the "url" argument. A loading view covers it until the
 * page finishes, and a refresh panel replaces it when the main page fails to load. A JavaScript
 * delegate bridges page requests to native navigation, toasts, URI routing and payment. A web
 * payment hides this page and launches the pay screen, and onActivityResult then passes the
 * outcome back to JavaScript and shows the page again. The fragment registers on the global
 * EventBus so an account change dismisses it. Its web view is taken from a shared stack in
 * lifecycle mode or created fresh, and on destroyView it is either detached for reuse or
 * destroyed.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.core.GeneralLifecycleFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.util.event.EventBus;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewEx;

public class H5FullWebFragment extends LifecycleViewProvider {

    private WebViewEx webView;
    private LoadingView loadingView;
    /**
     * Kept across view recreation so the same inflated tree, and the web view inside it, can be
     * reattached.
     */
    private View rootView;//Fragment的根View
    private String url;
    /**
     * Set only by handlePayRequest and cleared after any activity result. This way only the result
     * of a payment started from this page is reported to JavaScript.
     */
    private boolean payPending = false;
    private View refreshContainer;
    private boolean cancelable;

    /**
     * Restarts the TimeKeeper so that the laps logged in onCreateView and loadPage are measured
     * from when the page was requested.
     */
    public static Fragment createFragment(String url, boolean cancelable) {
        TimeKeeper.getInstance().start();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("cancelable", cancelable);
        return GeneralLifecycleFragment.newInstance(H5FullWebFragment.class, bundle);
    }

    /**
     * Stores no "cancelable" key, so onCreateView falls back to true and the back key works.
     */
    public static Fragment createFragment(String url) {
        TimeKeeper.getInstance().start();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return GeneralLifecycleFragment.newInstance(H5FullWebFragment.class, bundle);
    }

    public void setCancelable(boolean flag) {

    }

    /**
     * 加载H5页面，刷新
     */
    private void loadPage(String url) {
        // Hides the web view and shows the loading view until onPageFinished reveals it again.
        // History is cleared so back navigation cannot return to pages from an earlier load.
        setWebViewVisible(false);
        TimeKeeper.getInstance().logLap("load", url);
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.show();
        refreshContainer.setVisibility(View.GONE);
    }

    /**
     * 刷新H5页面
     */
    public void reloadUrl(String url) {
        // Unlike loadPage, this leaves visibility, the loading view and history untouched. Any
        // failure is only printed.
        try {
            webView.loadUrl(url);
            TimeKeeper.getInstance().logLap("load", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置WebView显示隐藏
     */
    private void setWebViewVisible(boolean visible) {
        if (webView == null) {
            return;
        }

        // Changes visibility only when it differs, which avoids redundant layout requests.
        if (visible && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        } else if (!visible && webView.getVisibility() != View.GONE) {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * 检测该fragment 对应的账号是否切换
     */
    @MethodMeta("account change")
    public void on(LoginHelper.CodeHolder code) {
        // Registered through the global EventBus in onCreateView. In lifecycle mode it also drops
        // the cached web view from the stack, so the next account does not reuse this page.
        dismiss();
        if (isInLifecycleMode()) {
            MuMuApiImpl.getStack().removeWebViewCache();
        }
        Logger2.debug("H5FullWebFragment", "logout called,dismiss this page," + code.code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug("H5FullWebFragment", "onActivityResult: requestCode = " + requestCode + "  resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        //支付后显示该fragment
        if (payPending && resultCode == BaseActivityApi.RESULT_SUCCESS) {
            // The pay code defaults to the FAILED code when the extra is missing. It is sent with
            // the order id as JSON to the page's onPayResult function.
            String app_order_id = data.getStringExtra("app_order_id");
            int paycode = data.getIntExtra("PayResult", PayResult.FAILED.getCode());

            PayCallbackData data2 = new PayCallbackData();
            data2.orderId = app_order_id;
            data2.payResult = paycode;
            webView.callJs("onPayResult", null, JsonUtils2.toJson(data2));

            //平台币充值成功，刷新钱包页面
            if (paycode == PayResult.CHARGE_SDK_COIN.getCode()) {
                // A coin top-up replaces the current page with the wallet page so it shows the new
                // balance.
                this.loadPage(SdkPrefs.getWalletUrl());
            }
        }
        payPending = false;

        //显示默认的页面
        View rootView = getRootView();
        // Undoes the hiding done before launching the pay, message or setting screens.
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        //不可取消时忽略返回键
        if (!cancelable) {
            // Returning true consumes the key, so a non-cancelable page cannot be closed with
            // back.
            return true;
        }
        // The page closes when the refresh panel is showing, when the web view has no history, or
        // when goBackSkipBlank does not go back. Otherwise it steps back one page. True is
        // returned in every case except an exception, when false lets the host handle the key.
        try {
            //如果已加载失败或web不能返回，才关闭页面
            if (refreshContainer.getVisibility() == View.VISIBLE || !webView.canGoBack() || !webView.goBackSkipBlank()) {
                this.dismiss();
            }
            return true;
        } catch (Exception e) {
            Logger2.error("H5FullWebFragment", e);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TimeKeeper.getInstance().logLap("onCreateView", "");
        // A reused root may still be attached to its old container. It has to be removed, with any
        // pending transition ended, before it is returned, because a view can have only one
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_full_web"), container,
                    false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        //获取参数上的url
        url = getArguments().getString("url", "");
        // Defaults to true when the argument was not set.
        cancelable = getArguments().getBoolean("cancelable", true);
        TimeKeeper.getInstance().logLap("onCreateView", url);
        Logger2.debug("WebView-h5:" + url);

        // Reloads the url field, which holds the page from the arguments.
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_full_refresh_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(url);
            }
        });

        loadingView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_activity_full_web_loading"));

        //创建web
        webView = isInLifecycleMode() ? MuMuApiImpl.getStack().acquireWebView(rootView.getContext()) : WebViewHelper2.getInstance().createWebView(rootView.getContext());

        // Index 0 places the web view beneath the loading and refresh views, so those draw on top
        // of it.
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        refreshContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_full_refresh_container"));
        // A colour of 0 is fully transparent.
        webView.setBackgroundColor(0); // 设置背景色
        webView.setDelegate(new DefaultJsCallbacks() {
            @Override
            public void closeWindow(String... strings) {
                Logger2.info("close windows");
                closeAll();
            }

            @Override
            public void goToFeedbackPage(String param) {
                BrowserLauncher.open(getActivity(), param);
            }

            @Override
            public void goToMessagePage() {
                // Hides the page while the message screen is open. onActivityResult makes it
                // visible again.
                getRootView().setVisibility(View.GONE);
                LaunchManager.launchMessage(H5FullWebFragment.this,getActivity());
            }

            @Override
            public void goToSettingPage() {
                getRootView().setVisibility(View.GONE);
                LaunchManager.launchSetting(H5FullWebFragment.this,getActivity());
            }

            @Override
            public void onHandleUri(String... strings) {
                // Only the first argument is used, and an empty call is ignored.
                if (strings != null && strings.length != 0) {
                    UrlRouter.dispatchUriString(getActivity(), strings[0], null);
                }
            }

            @Override
            public void toast(String... strings) {
                if (strings != null && strings.length != 0) {
                    ToastUtil.show(getActivity(), strings[0], Toast.LENGTH_SHORT);
                }
            }

            @Override
            public boolean hostPay(H5PayRequest payRequest, final JsPromptResult jsPromptResult) {
                // Returns true so the prompt counts as handled. handlePayRequest confirms the
                // prompt result itself.
                handlePayRequest(payRequest, jsPromptResult);
                return true;
            }

            //检查错误
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the main page shows the refresh panel. Failures of other URLs,
                // and of non-http ones, are ignored. url here is the fragment field.
                if (TextUtils.isEmpty(failingUrl) || !failingUrl.startsWith("http") || !failingUrl.equals(url)) {
                    return;
                }
                refreshContainer.setVisibility(View.VISIBLE);
                // Raises the panel above the web view, which sits at index 0.
                refreshContainer.bringToFront();
                setWebViewVisible(false);
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {//拦截 url 跳转,在里边添加点击链接跳转或者操作
                // The url parameter shadows the field here. It is the link being opened.
                if (BrowserLauncher.interceptUrl(getActivity(), url)) {
                    return true;
                }
                return super.shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                // Clearing history once the main page finishes means back from that page closes
                // the fragment instead of going to an earlier load.
                if (!TextUtils.isEmpty(s) && s.equals(url)) {
                    webView.clearHistory();
                }
                H5FullWebFragment.this.setWebViewVisible(true);
                loadingView.hide();
                if (AccountApi.getInstance().isPasswordResetUrl(s)) {
                    webView.requestFocus();
                }
            }
        });
        loadPage(url);
        EventDispatcher eb = EventBus.GLOBAL;
        // Unregistering first keeps the instance from being registered twice when onCreateView
        // runs again for the same fragment.
        eb.unregister(this); //先清理一下
        eb.register(this);
        return rootView;
    }

    private void handlePayRequest(H5PayRequest req, JsPromptResult jsPromptResult) {
        // Answers "-1" to the page when any required field is empty or when payType is not an
        // integer. On success it answers "0", hides the page and launches the pay screen, whose
        // result arrives in onActivityResult.
        if (TextUtils.isEmpty(req.appOrderId) || TextUtils.isEmpty(req.productId) || TextUtils.isEmpty(req.productName)
                || TextUtils.isEmpty(req.price) || TextUtils.isEmpty(req.callbackUrl) || TextUtils.isEmpty(req.payType)) {
            jsPromptResult.confirm("-1");
        } else {
            int payType;
            try {
                payType = Integer.parseInt(req.payType);
            } catch (NumberFormatException e) {
                Logger2.logException(e);
                jsPromptResult.confirm("-1");
                return;
            }
            payPending = true;
            //当前fragment先隐藏
            getRootView().setVisibility(View.GONE);
            jsPromptResult.confirm("0");
            int payCoin = 0;
            int freeCoin = 0;
            // Integer.parseInt throws on null or text. If payCoin parses but freeCoin does not,
            // payCoin keeps its value and freeCoin stays 0.
            try {
                payCoin = Integer.parseInt(req.payCoin);
                freeCoin = Integer.parseInt(req.freeCoin);
            } catch (Exception e) {
                Logger2.logException(e);
            }
            LaunchManager.launchPayFragment(H5FullWebFragment.this, getActivity(), req.appOrderId, req.productId,
                    req.productName, req.price, req.callbackUrl, "from_web", "", "", payType,
                    payCoin, freeCoin, req.coinBalance, req.customRechargeAmount,req.extras);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.GLOBAL.unregister(this);
        // Reuse applies only in lifecycle mode when the client flag does not disable it. In that
        // case the web view is detached and kept; otherwise it is destroyed.
        if(isInLifecycleMode() && !ClientFeatureFlags.isGameWebviewReuseDisabled()) {
            //仅使用生命周期模式下，如果开开启了游戏webview复用，则不销毁webview
            WebViewUtils.detachWebView(webView);
        } else {
            WebViewUtils.destroyWebView(webView);
        }
    }
}
