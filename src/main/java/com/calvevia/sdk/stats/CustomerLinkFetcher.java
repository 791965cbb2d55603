/*
 * Asks the server for the SDK's init data on each call. On status 0 it stores the returned
 * customer link in CustomerLinkHolder and the cancel link in CancellationActivity.url. A single
 * static instance holds the parameters, built from Configurationer on first use, and an attempt
 * counter that is never reset, so the process sends at most five requests.
 */
package com.calvevia.sdk.stats;

import android.content.Context;

import com.calvevia.sdk.cancellation.CancellationActivity;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.api.ApiUrls;
import com.calvevia.sdk.customer.CustomerLinkHolder;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.utils.CharUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class CustomerLinkFetcher {
    private static CustomerLinkFetcher instance;
    private int attempts = 0;
    private Context context;
    private Map<String, Object> params;

    /**
     * The context is only stored, and later calls that pass another context keep this first one.
     */
    private CustomerLinkFetcher(Context context) {
        this.context = context;
        this.params = new HashMap<>();
        this.params.put("game_appid", Configurationer.getInstance().getGame_appid());
        this.params.put("sdk_channel", Configurationer.getInstance().getSdkchannel());
        this.params.put("channel_id", Configurationer.getInstance().getChannel_id());
    }

    public static synchronized void fetchCustomerLink(Context context) {
        if (instance == null) {
            instance = new CustomerLinkFetcher(context);
        }
        CustomerLinkFetcher customerLinkFetcher = instance;
        // Post-increment compares the old count. Calls that see 0 through 4 send a request, and
        // the sixth call sees 5 and does nothing.
        if (customerLinkFetcher.attempts++ <= 4) {
            RequestBase requestBase = new RequestBase<>();
            String mSignureContent = CharUtils.getSortString(customerLinkFetcher.params);
            requestBase.setParams(Utils.sign(mSignureContent));
            requestBase.setMethod("GET");
            requestBase.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
            requestBase.setUrlString(ApiUrls.initSdkUrl);
            requestBase.setTimeOut(10000);
            requestBase.setClientInfo(ClientInfo.create());
            RequestManager.getInstance().excute(new HttpClient(), requestBase, new Response() {
                @Override
                public final void onSuccess(int code, String message, Object result) {
                    String body = (String) result;
                    try {
                        Logger.dev().i(body);
                        JSONObject response = new JSONObject(body);
                        // A non-zero status leaves the stored links as they were. A missing field
                        // throws JSONException, which is only printed. So if customer_link is
                        // present but cancel_link is not, only the customer link is updated.
                        if (response.getInt("status") != 0) {
                            return;
                        }
                        JSONObject data = response.getJSONObject("data");
                        CustomerLinkHolder.getInstance().url = data.getString("customer_link");
                        CancellationActivity.url = data.getString("cancel_link");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onFailure(int code, String message) {
                }
            });
        }
    }
}
