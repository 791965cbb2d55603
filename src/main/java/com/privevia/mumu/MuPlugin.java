package com.privevia.mumu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.callback.OnChannelCallBack;
import com.calvevia.sdk.callback.OnSplashFinishListener;
import com.calvevia.sdk.callback.RealNameCallBack;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.plugin.PluginProtocol;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MuPlugin implements PluginProtocol {
    public static boolean isInit = false;
    private Activity activity;
    private HubAction mAction;
    private ExitListener exitListener;
    private String uid;
    private String token;
    private String vip;
    private String vipName;

    @Override
    public void initApplication(Context context){

    }


    @Override
    public void splashAction(Context context) {
        splashAction(context, null);
    }

    @Override
    public void splashAction(Context context, OnSplashFinishListener onSplashFinishListener) {

    }

    @Override
    public void initActivity(Context context) {
        initActivity(context, null);
    }

    @Override
    public void initActivity(Context context, Bundle bundle){
        activity = (Activity)context;
        mAction = new HubAction() {
            @Override
            public void onInit(int code, String msg) {
                showLog("code:" + code + ",msg:" + msg);
                isInit = true;
            }

            @Override
            public void onLogin(int code, String msg, UserInfo data) {
                switch (code){
                    case 0:
                        uid = data.getUid();
                        token = data.getToken();
                        ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
                        break;
                    case 9002:
                        ChannelSdkManager.getInstance().onChannelLogined(3, "login canel", null);
                        break;
                    default:
                        showLog("code:" + code + ",msg:" + msg);
                        ChannelSdkManager.getInstance().onChannelLogined(2, "login fail:" + code, null);
                        break;
                }
            }

            @Override
            public void onPay(int code, String msg, PayInfo data) {
                switch (code){
                    case 0:
                        ChannelSdkManager.getInstance().onChannelPay(1, "pay success", null);
                        break;
                    case 9000:
                        showLog("code:" + code + ",msg:" + msg);
                        ChannelSdkManager.getInstance().onChannelPay(2, "pay fail:" + code, null);
                        break;
                    case 9002:
                        ChannelSdkManager.getInstance().onChannelPay(3, "pay cancel", null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLogout(int code) {
                ChannelListenerContainer.getInstance().onResult(7, null, null);
            }

            @Override
            public void onQuit(boolean b) {
                if (exitListener == null){
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (b){
                    exitListener.onConfirm();
                }else {
                    exitListener.onCancel();
                }
            }

            @Override
            public void onIsShowingSdkUi(boolean b) {

            }

            @Override
            public void onSplash() {

            }
        };
        Api.getInstance().register(mAction);
        Api.getInstance().init(activity);
    }

    @Override
    public void login(Context context) {
        this.activity = (Activity)context;
        if (isInit){
            login(context, 0);
        }else{
            ChannelSdkManager.getInstance().onChannelLogined(2,"init fail", null);
        }

    }

    @Override
    public void login(Context context, int loginType) {
        Api.getInstance().login(activity);
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public void pay(JSONObject info) throws JSONException {
        PayInfo payInfo = new PayInfo();
        payInfo.setGameOrderId(String.valueOf(info.get("order")));
        payInfo.setGoodsId(String.valueOf(info.get("product_id")));
        payInfo.setGoodsName(String.valueOf(info.get("product_name")));
        payInfo.setGoodsCount(1);
        String price = String.valueOf(info.get("amount"));
        payInfo.setGoodsPrice(Integer.parseInt(price));
        payInfo.setOrderPrice(Integer.parseInt(price));
        payInfo.setActualPrice(Integer.parseInt(price));
        payInfo.setCurrency("CNY");
        payInfo.setNotifyUrl(String.valueOf(info.get("notify_url")));
        payInfo.setReserved(String.valueOf(info.get("extend")));
        Api.getInstance().pay(activity, payInfo);
    }

    @Override
    public void uploadRole(Map roleParamMap) {
        String submitType = this.safelyGet(roleParamMap, "type", "unknown");
        submitType = submitType.trim();
        GameEventType eventType;
        if (submitType.equals("start")){
            eventType = GameEventType.LOGIN_SUCCESS;
        }else if (submitType.equals("create")){
            eventType = GameEventType.ROLE_CREATE_SUCCESS;
        }else if (submitType.equals("upgrade")){
            eventType = GameEventType.ROLE_UPGRADE;
        }else{
            return;
        }
        GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                .eventType(eventType)
                .roleId(safelyGet(roleParamMap, "role_id", "0"))
                .roleName(safelyGet(roleParamMap, "role_name", "unknown"))
                .roleLevel(Integer.parseInt(safelyGet(roleParamMap, "level", "0")))
                .serverId(safelyGet(roleParamMap, "server_id", "0"))
                .serverName(safelyGet(roleParamMap, "server_name", "unknown"))
                .roleType(safelyGet(roleParamMap, "profession", "unknown"))
                .partyName(safelyGet(roleParamMap, "partyname", "unknown"))
                .powerNum(Integer.parseInt(safelyGet(roleParamMap, "power", "0")))
                .gameVipLevel(Integer.parseInt(safelyGet(roleParamMap, "vip", "0")))
                .gameMoney(Integer.parseInt(safelyGet(roleParamMap, "balancenum", "0")))
                .build();
        Api.getInstance().uploadGameEventInfo(activity, gameEventInfo);
    }

    @Override
    public void onDestory(Context context) {
        if (mAction != null) {

            Api.getInstance().unregister(mAction);

        }

    }

    @Override
    public void onExit(ExitListener exitListener) {
        this.exitListener = exitListener;
        Api.getInstance().quit(activity);
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        HashMap<String, Object> ext = new HashMap<>();
        try {
            String sdkVersion = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            ext.put("channel_sdk_version", sdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> ext = new HashMap<>();
        try {
            String sdkVersion = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            ext.put("channel_sdk_version", sdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public JSONObject getLoginData() {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", uid);
            data.put("token", token);
        }catch (JSONException e){
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void passPayInfo(Map payInfoMap) {

    }

    @Override
    public void logout() {
        Api.getInstance().logout(activity);
    }

    @Override
    public void ownLogined(JSONObject jsonObject) {
        try {
            JSONObject params = jsonObject.getJSONObject("params");
            Log.d("sdkiiiii", "ownLogin = " + params.toString());
            vip = params.optString("vip_level");
            vipName = params.optString("vip_level_name");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Map<String, Object> getIdentityInfo() {
        return null;
    }

    @Override
    public boolean isSupportLogout() {
        return false;
    }

    @Override
    public boolean isSupportLogoutCallback() {
        return false;
    }

    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {
        realNameCallBack.onResult(1, "未获得实名信息");
    }

    @Override
    public void loginDataCallback(JSONObject jsonObject) {

    }

    @Override
    public void jumpLeisureSubject() {

    }

    @Override
    public boolean isNeedJump() {
        return false;
    }

    @Override
    public void startCustomService() {

    }

    private void showLog(String msg) {
        Log.d("sdkiiiii", msg);
    }

    public void channelCallback(OnChannelCallBack callBack){
        JSONObject data = new JSONObject();
        try {
            data.put("level", vip);
            data.put("channel", Configurationer.getInstance().getSdkchannel());
            data.put("extend", "{\"vip_name\":\""+ vipName +"\"}");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        callBack.onResult(Configurationer.getInstance().getSdkchannel(), data);
    }

    /**
     * 安全取值方法
     * @param key 键值
     * @param defaultStr 默认值
     * @return 键不存在或值为空时返回默认值，否则返回map中的值
     */
    private String safelyGet(Map info, String key, String defaultStr)
    {
        String data;
        if (!info.containsKey(key))
        {
            data = defaultStr;
        }
        else
        {
            data = String.valueOf(info.get(key));
            data = data.equals("") || data.equals("null") ? defaultStr : data;
        }

        return data;
    }
}
