/*
 * Creates a payment order. send signs the field-sorted parameter string with Utils.sign and POSTs
 * it as form data with a 10-second timeout through RequestManager. On success, the response's data
 * object is kept in orderData and handed to the callback. A body that is not JSON or has no data
 * object becomes failure 9012, and transport failures pass their code and message through
 * unchanged.
 */
package com.calvevia.sdk.pay;

import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.utils.CharUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayOrderRequest implements BaseRequest<JSONObject> {

    /**
     * Latest order object, replaced by each successful response.
     */
    JSONObject orderData;

    private String url;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void send(Map<String, Object> extraParams, final ResultCallback<JSONObject> resultCallback) {

        RequestBase<String> requestBase = new RequestBase<>();

        //获取按字段排序后的参数字符串
        String signParams = CharUtils.getSortString(extraParams);

        //按字段排序后加签
        requestBase.setParams(Utils.sign(signParams));

        requestBase.setMethod("POST");
        requestBase.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        requestBase.setUrlString(url);
        requestBase.setTimeOut(10000);

        ChannelSdkManager.getInstance().getTopContext();

        requestBase.setClientInfo(ClientInfo.create());

        HttpClient httpClient = new HttpClient();

        RequestManager.getInstance().excute(httpClient, requestBase, new Response() {
            @Override
            public void onSuccess(int responseCode, String msg, Object data) {
                // The payload must be a String; the JSONObject constructor and getJSONObject both
                // throw JSONException on bad input, which is caught below.
                String result = (String) data;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    orderData = jsonObject.getJSONObject("data");
                    resultCallback.onSuccess(orderData);
                } catch (JSONException e) {
                    resultCallback.onFailure(9012, "pay data format error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                resultCallback.onFailure(code, msg);
            }
        });

    }

}
