/*
 * Installs itself as the process-wide uncaught exception handler and posts a crash report, made of
 * the stack trace plus user and config identifiers, to the exception log endpoint. It then hands
 * the exception to the handler that was the default before it. install must run first, because
 * uncaughtException relies on the context and defaultHandler it sets. The report is sent through
 * RequestManager, and the crashing thread sleeps to give the request time to finish before
 * delegating.
 */
package com.calvevia.sdk.util;

import android.content.Context;

import com.calvevia.sdk.api.ApiUrls;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.utils.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * Client info attached to each report; it is built at install time if possible, otherwise on
     * the first crash.
     */
    private static String clientInfo;
    private Context mContext;
    /**
     * The handler that was the default before install; it is called last so that whatever handled
     * crashes before still runs.
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    private String errorMessage = "应用开小差了，稍后重启！";
    /**
     * Set while a report is in flight and cleared when the request succeeds or fails.
     */
    public static boolean reporting = false;
    /**
     * Becomes true once a report succeeds; later crashes then skip building a new request and
     * delegate at once.
     */
    static boolean reportSent = false;

    public static void install(Context context) {
        // A failure to build client info is ignored here, because uncaughtException tries to
        // create it again.
        if (clientInfo == null)
            try {
                clientInfo = ClientInfo.create();
            } catch (Exception e) {
            }
        if (instance == null) {
            instance = new CrashHandler();
        }
        instance.mContext = context;
        // 获取系统默认的异常处理器
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping the save when this instance is already the default keeps a second install from
        // pointing defaultHandler at itself, which would recurse without end.
        if (current != instance) {
            instance.defaultHandler = current;
        }
        // 将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean flag = true;
        // A null throwable skips reporting, and the cleared flag sends it straight to the previous
        // handler below.
        if (ex == null) {
            flag = false;
        } else {
            if (clientInfo == null)
                clientInfo = ClientInfo.create();
            ex.printStackTrace();
            Logger.dev().i("ex:");
            CharSequence charsequence = null;
            StringWriter stringwriter = new StringWriter();
            PrintWriter printwriter = new PrintWriter(stringwriter);
            ex.printStackTrace(printwriter);

            // Walks the cause chain and writes each cause's trace after the top-level one into the
            // same buffer.
            for (Throwable throwable = ex.getCause(); throwable != null; throwable = throwable.getCause())
                throwable.printStackTrace(printwriter);

            printwriter.close();
            charsequence = stringwriter.toString();
            reporting = true;
            // After one report has succeeded, later crashes go to the previous handler without
            // another request.
            if (reportSent) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                final DeviceInfo deviceInfo = DeviceInfo.instance(mContext);
                JSONObject jsonObject = new JSONObject();
                // The body holds topic and source markers plus a __logs__ array with one record:
                // user, game, channel, package, device model and trace. A JSONException is only
                // printed, and whatever was filled in is still sent.
                try {
                    jsonObject.put("__topic__", "topic");
                    jsonObject.put("__source__", "__source__");
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("user_id", ChannelSdkManager.getInstance().getUserInfo().getUid());
                    jsonObject1.put("game_appid", Configurationer.getInstance().getGame_appid());
                    jsonObject1.put("channel_id", Configurationer.getInstance().getChannel_id());
                    jsonObject1.put("package_id", Configurationer.getInstance().getPackage_id());
                    jsonObject1.put("ua", deviceInfo.getDeviceModel());
                    jsonObject1.put("exceptionInfo", charsequence);
                    jsonArray.put(jsonObject1);
                    jsonObject.put("__logs__", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.dev().e("ex:" + charsequence);
                // Copied into final locals so the anonymous callback can capture them.
                final Thread th = thread;
                final Throwable exFinal = ex;
                RequestBase bugReportReqest = new RequestBase();
                bugReportReqest.setUrlString(ApiUrls.exceptionUrl);
                bugReportReqest.setClientInfo(clientInfo);
                bugReportReqest.setParams(jsonObject.toString());
                bugReportReqest.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
                bugReportReqest.setTimeOut(3000);
                bugReportReqest.setMethod("POST");
                Response response = new Response() {
                    @Override
                    public void onSuccess(int status, String respStr, Object class_) {
                        Logger.dev().i("bug report successufl");
                        reportSent = true;
                        defaultHandler.uncaughtException(th, exFinal);
                        reporting = false;
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        reporting = false;
                    }
                };

                RequestManager.getInstance().excute(new HttpClient(), bugReportReqest, response);
                // Gives the request about two seconds to complete before this thread moves on.
                try {
                    Thread.sleep(2000L);
                } catch (Exception exception1) {
                }
            }
        }
        // Only the null-throwable case returns early here. With a throwable, the thread waits
        // another two seconds and then delegates, so the first-report path waits about 2000 + 2000
        // ms, or four seconds, in all.
        if (!flag && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        defaultHandler.uncaughtException(thread, ex);
    }
}
