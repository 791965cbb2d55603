/*
 * Holds one payment handler per PayChannel and routes SDK calls to it. The constructor fills the
 * channels map from PayHandlerFactory. initChannels sets up the shared HTTP client and pushes the
 * InitConfig into each handler. pay, createOrder, stop and start look up a handler by channel and
 * forward the call to it. destroy clears the map, sets it to null, closes the client and resets
 * the factory, so it ends the manager's use.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class ChannelManager {

    public abstract void initSdk(Context context, String appId, String appKey);

    protected HashMap<PayChannel, BasePayment> channels = new HashMap<>();

    /**
     * Only channels for which the factory returns a handler get an entry; missing ones are logged
     * and skipped, so containsKey later tells whether a channel is usable.
     */
    public ChannelManager() {
        for (PayChannel pc : PayChannel.values()) {
            if (PayHandlerFactory.getPayHandler(pc) == null) {
                SdkLog.logDebug("ChannelFactory.createChannel " + pc + " null");
                continue;
            }

            channels.put(pc, PayHandlerFactory.getPayHandler(pc));
        }
    }

    public void destroy() {
        channels.clear();
        channels = null;
        HttpClient2.getClient("UniMatrixSDK").close();
        PayHandlerFactory.reset();
    }

    /*
     * 支付
     */
    public void pay(Context activity, PayChannel channel, PayCallback payCallback, Condition condition) {
        // Any exception from the handler is printed and swallowed, so pay never throws back to its
        // caller.
        try {
            if (channels.containsKey(channel)) {
                BasePayment payment = channels.get(channel);
                if (payment != null) {
                    payment.startPayment(activity, channel, payCallback, condition);
                }
            } else {
                SdkLog.logInfo("not instance " + channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void createOrder(Context activity, PayChannel channel, String orderId, double orderPrice, String orderCurrency, String productId, String productName, PurchaseParams payConfig, PayCallback payCallback, Condition condition) {
        // An unknown channel is logged and the order is dropped without calling payCallback.
        if (!channels.containsKey(channel)) {
            SdkLog.logInfo("not instance " + channel);
            return;
        }

        BasePayment handler = (BasePayment) channels.get(channel);
        SdkLog.logDebug(String.format("channel:%s,userId:%s,orderId:%s,orderPrice:%s,orderCurreny:%s,productId:%s,productName:%s,payConfig:%s", channel, AuthConfig.userId, orderId, orderPrice, orderCurrency, productId, productName, payConfig));
        handler.onRequest(activity, channel, orderId, orderPrice, orderCurrency, productId, productName, payConfig, payCallback, condition);
    }

    /*
     * 初始化渠道信息，回调中返回初始化失败的渠道
     */
    public void initChannels(Context activity, InitConfig config, final ChannelListCallback callback) {
        // The client is set up before the handlers are initialised; the matcher given here answers
        // false for every pair of strings.
        HttpClient2.getClient("UniMatrixSDK").init(activity, new StringMatcher() {
            @Override
            public boolean matches(String left, String right) {
                return false;
            }
        });
        final List<PayChannel> found = new ArrayList<>();
        for (PayChannel PayChannel : channels.keySet()) {
            channels.get(PayChannel).initConfig(config);
            // Each handler reports channels through this callback; null or empty arrays are
            // ignored, and the rest are appended to found, duplicates included.
            channels.get(PayChannel).onResult2(activity, new ChannelListCallback() {
                @Override
                public void initCallBack(int resultCode, String msg, PayChannel[] payChannels) {
                    if (payChannels == null || payChannels.length == 0) {
                        return;
                    }

                    found.addAll(Arrays.asList(payChannels));
                }
            });
        }

        // The final callback runs right after the loop, so it carries only channels reported
        // before each onResult2 call returned; an empty list gives code 1 with "success", a
        // non-empty one gives code 0 with "fail".
        PayChannel[] result = new PayChannel[found.size()];
        callback.initCallBack(found.isEmpty() ? 1 : 0, found.isEmpty() ? "success" : "fail", found.toArray(result));
    }

    public void stop(PayChannel channel) {
        try {

            if (channels.containsKey(channel)) {
                BasePayment payment = channels.get(channel);
                if (payment != null) {
                    payment.onStop();
                }
            } else {
                SdkLog.logInfo("not instance " + channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards onStart to every registered handler, in map iteration order.
     */
    public void start() {
        for (PayChannel PayChannel : channels.keySet()) {
            channels.get(PayChannel).onStart();
        }
    }
}
