/*
 * Shows the forum web page in a WebView. onCreate sets up scrolling, a ForumWebViewClient, a
 * ForumChromeClient and the faxingWebview script bridge. It then loads the page with the user's
 * uid and token and the channel, app and SDK-channel ids as query parameters. Page script can
 * close the screen through the bridge's webfinish. For file uploads, the chrome client passes its
 * callback through FileChooserListener into uriArrayCallback; onActivityResult completes the
 * pending callback for request code 13 (or the single-Uri callback for 12) once, then clears it.
 */
package com.calvevia.sdk.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.calvevia.sdk.R;
import com.calvevia.sdk.api.BaseUrls;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumActivity extends Activity {

    private WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // 加载完成后调用页面的js函数传入用户信息
            if (newProgress == 100) {
                webView.evaluateJavascript("javascript:javaCall(" + buildUserJson() + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                        Log.i("Info", "value:" + value);
                    }
                });
            }
        }
    };

    private static String buildUserJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", Configurationer.getInstance().getGame_appid());
            jsonObject.put("channelid", Configurationer.getInstance().getChannel_id());
            jsonObject.put("sdkchannel", Configurationer.getInstance().getSdkchannel());
            jsonObject.put("uid", ChannelSdkManager.getInstance().getUserInfo().getUid());
            jsonObject.put("token", ChannelSdkManager.getInstance().getUserInfo().getToken());
            jsonObject.put("token", ChannelSdkManager.getInstance().getUserInfo().getToken());
            return jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Base page address; the query string appended in onCreate begins with '?', so this base is
     * expected to have no query part of its own.
     */
    private final String URL = BaseUrls.host("http://10.40.2.47:8082");

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_forum);
        webView = findViewById(R.id.forum_view);
        // Hides the close view from the layout; the page can still close the activity by calling
        // faxingWebview.webfinish().
        View v = findViewById(R.id.juhe_iv_close);
        v.setVisibility(View.GONE);
        //设置WebViewClient和WebChromeClient
        webView.setWebViewClient(new ForumWebViewClient(this, webView));

        //去除滚动条
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);//关闭滑动到边界后的阴影效果

        //设置js桥接即，设置一个全局变量，本地返回函数直接丢到这个对象里面去
        webView.addJavascriptInterface(new ForumJsBridge(this), "faxingWebview");

        // Each callback handed over replaces any earlier one still stored in uriArrayCallback.
        ForumChromeClient myWebChromeClient = new ForumChromeClient(this, new FileChooserListener() {
            @Override
            public void setUploadCallback(ValueCallback<Uri[]> uploadCallback) {
                uriArrayCallback = uploadCallback;
            }
        });
        webView.setWebChromeClient(myWebChromeClient);

        //webView的基础配置项
        WebSettings webSettings = webView.getSettings();
        // Script must be on both for the page itself and for calls into the faxingWebview bridge.
        webSettings.setJavaScriptEnabled(true);
        // Removes the searchBoxJavaBridge_ object that some older Android WebView versions
        // register on their own.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webSettings.setAllowContentAccess(true);//允许访问Content Provider
        webSettings.setDatabaseEnabled(true);//支持数据库
        webSettings.setDomStorageEnabled(true);//是否启用存储DOM标签
        webSettings.setAppCacheEnabled(true);//启用H5应用缓存
        webSettings.setSavePassword(false);//关闭保存密码提示
        webSettings.setSaveFormData(false);//关闭保存表单数据

        webSettings.setUseWideViewPort(true);//自适应屏幕尺寸
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕尺寸

        //视窗适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Values are concatenated without URL encoding. For uid 42 and token abc the query starts
        // ?uid=42&token=abc&channel_id=..., and a value containing & or = would split into extra
        // parameters.
        String urlParamEntity = "?uid=" + ChannelSdkManager.getInstance().getUserInfo().getUid();

        urlParamEntity += "&token=" + ChannelSdkManager.getInstance().getUserInfo().getToken();

        urlParamEntity += "&channel_id=" + Configurationer.getInstance().getChannel_id();
        urlParamEntity += "&app_id=" + Configurationer.getInstance().getGame_appid();
        urlParamEntity += "&sdkchannel=" + Configurationer.getInstance().getSdkchannel();
        // Loaded last so the clients, bridge and settings above already apply to the first
        // request.
        webView.loadUrl(URL + urlParamEntity);

    }


    public final class ForumJsBridge {
        private Activity mActivity;

        public ForumJsBridge(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void webfinish() {

            // Closes this activity at the page's request.
            mActivity.finish();

        }
    }


    /**
     * Only request code 1002 is handled, and it reads just the first entry of grantResults, where
     * any value other than 0 (PERMISSION_GRANTED) means denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002:

                if (grantResults[0] != 0) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions[0]);
                }
                break;

            default:
                break;


        }
    }


    /**
     * 文件选择回调参数，回调后要清空值，否则下次点击无法响应
     */
    public ValueCallback<Uri> uriCallback;
    /**
     * Request code paired with uriCallback, which receives a single Uri.
     */
    public static int REQUEST_CODE_FILE = 12;


    // 多文件形式的选择回调接收
    public ValueCallback<Uri[]> uriArrayCallback;
    /**
     * Request code paired with uriArrayCallback.
     */
    public static int REQUEST_CODE_FILE_ARRAY = 13;

    /**
     * Routes a chooser result to the callback matching its request code; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_FILE)
        {
            if (uriCallback == null) return;
            // A null intent or any result other than RESULT_OK, such as backing out of the picker,
            // is delivered as a null Uri.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            uriCallback.onReceiveValue(result);
            uriCallback = null;

        } else if (requestCode == REQUEST_CODE_FILE_ARRAY)
        {
            // With no pending callback there is nothing to complete.
            if (uriArrayCallback == null) return;

            Uri uri = null;
            // Only data.getData() is read, so at most one Uri is delivered. Worked case: the user
            // cancels, resultCode is RESULT_CANCELED, uri stays null and an empty array is
            // delivered.
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            if (uri != null) {
                Uri[] uris = new Uri[]{uri};
                uriArrayCallback.onReceiveValue(uris);
            } else {
                uriArrayCallback.onReceiveValue(new Uri[0]);
            }
            // Cleared after use so a later result without an open chooser stops at the null check
            // above.
            uriArrayCallback = null;


        }
    }
}
