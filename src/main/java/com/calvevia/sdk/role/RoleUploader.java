/*
 * Uploads role data as a signed GET request to the URL from setUrl, retrying once two minutes
 * after a failed first attempt. send stores the map and callback, then builds two wrappers: a
 * retry wrapper that reports to the caller, and a first-attempt wrapper whose failure only
 * schedules the retry. It then starts the first attempt. Success on either attempt gives the
 * caller the fixed string "upload role success", not the server's data.
 */
package com.calvevia.sdk.role;

import android.os.Handler;
import android.os.Looper;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.utils.CharUtils;

import java.util.Map;

public final class RoleUploader implements BaseRequest<String> {

  private String url;
  private BaseRequest.ResultCallback<String> callback;
  Map<String, Object> params;
  Response retryResponse;
  private Response firstResponse;

  @Override
  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public void send(final Map<String, Object> map, final BaseRequest.ResultCallback<String> callback) {
    params = map;
    this.callback = callback;
    retryResponse =
        new Response() {

          public void onFailure(int code, String msg) {
            callback.onFailure(code, msg);
          }

          public void onSuccess(int code, String msg, Object data) {
            callback.onSuccess("upload role success");
          }
        };
    firstResponse =
        new Response() {

          public void onFailure(int code, String msg) {
            // 2 * 60 * 1000 = 120000 ms on the main thread; params and retryResponse are read from
            // the fields at that moment, so a newer send changes what is retried.
            new Handler(Looper.getMainLooper())
                .postDelayed(
                    new Runnable() {
                      public void run() {
                        sendRequest(params, retryResponse);
                      }
                    },
                    2 * 60 * 1000);
          }

          public void onSuccess(int code, String msg, Object data) {
            callback.onSuccess("upload role success");
          }
        };
    sendRequest(params, firstResponse);
  }

  void sendRequest(Map<String, Object> params, Response firstResponse) {
    RequestBase<String> request = new RequestBase<>();
    ChannelSdkManager.getInstance().getTopContext();
    request.setClientInfo(ClientInfo.create());
    // The map is sorted into one string, signed with Utils.sign and sent with a 10000 ms timeout;
    // the log line below sorts and signs the same map again.
    request.setParams(Utils.sign(CharUtils.getSortString(params)));
    request.setMethod("GET");
    Logger.dev().i(Utils.sign(CharUtils.getSortString(params)));
    request.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
    request.setUrlString(url);
    request.setTimeOut(10000);
    RequestManager.getInstance().excute(new HttpClient(), request, firstResponse);
  }
}
