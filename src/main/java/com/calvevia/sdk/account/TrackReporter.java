/*
 * Reports a request outcome, namely its URL, code and optional message, to a tracking endpoint as
 * an unsigned GET request. The static track method creates the single instance on first use and
 * forwards to sendTrack; both are synchronized, so calls through track are handled one at a time.
 * The tracking request's own result goes to empty callbacks and is dropped.
 */
package com.calvevia.sdk.account;

import com.calvevia.sdk.api.BaseUrls;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.utils.CharUtils;

import java.util.HashMap;
import java.util.Map;

public final class TrackReporter {
    private static TrackReporter instance;


    private synchronized void sendTrack(String url, int code, String msg) {
        RequestBase<String> request = new RequestBase<>();
        request.setReportFailed(false);
        request.setUrlString(BaseUrls.host("http://tracking.example/logstores/http-log/track"));
        request.setTimeOut(5000);
        request.setMethod("GET");
        request.setReportFailed(false);
        Map<String, Object> params = new HashMap<>();
        params.put("APIVersion","0.6.0");
        params.put("url",url);
        params.put("code",code);
        // msg is added only when CharUtils.isEmpty reports it non-empty; url and code are always
        // sent.
        if (!CharUtils.isEmpty(msg)) {
            params.put("msg",msg);
        }
        String param = CharUtils.getSortString(params);

        request.setParams(param);
        RequestManager.getInstance().excute(new HttpClient(), request, new Response() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess(int code, String msg, Object data) {

            }
        });

    }


    public static synchronized void track(String url, int code, String msg) {

        if (instance == null) {
            instance = new TrackReporter();
        }
        instance.sendTrack(url, code, msg);
    }

}
