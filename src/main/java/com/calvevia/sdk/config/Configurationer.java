/*
 * Loads the SDK's channel config once from a bundled JSON asset and serves its values through a
 * lazily created shared instance. loadConfig must succeed before the getters are useful, since
 * until then they return null, zero or false; ApiUrls and the crash reporter read values from
 * here. Loading fills the top-level fields, checks the game type, and wraps the sub-object whose
 * key equals the sdkchannel value as the ChannelConf.
 */
package com.calvevia.sdk.config;

import android.content.Context;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.utils.IOUtils;
import com.calvevia.sdk.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {
	private final String CONFIG_PATH = "assets/channelsdk.json";

	private static Configurationer sConfigurationer;

	private JSONObject rootConfig;

	private ChannelConf mChannelConf;

	private GameType mGameType;

	private boolean isDebug;

	private String game_appid;
	private String channel_id;
	private String package_id;
	private String sdkchannel;
	private int overseaType;
	private boolean isLoaded = false;

	private Map<String, Object> extInfo = new HashMap<String, Object>();

	public Configurationer(){
	}

	public static Configurationer getInstance(){
		if (sConfigurationer == null){
			sConfigurationer = new Configurationer();
		}
		return sConfigurationer;
	}

	public void loadConfig(Context context) throws IOException, JSONException{
		// Repeated calls do nothing once loaded, but the flag is set only after every step
		// succeeds, so a call that threw can be retried and reads the asset again.
		if (isLoaded) return;

		JSONObject config = IOUtils.readAssetsJson(context, CONFIG_PATH);
		Logger.dev().i("channel config /n"+config.toString());
		// 初始化字段
		this.rootConfig = config;
		// Throws JSONException unless the value matches a GameType, which aborts the load before
		// isLoaded is set.
		setGameType(JsonUtils.getInt(config, "gametype"));
		this.isDebug = JsonUtils.getBoolean(config, "debug", false);
		this.game_appid = JsonUtils.getString(config, "game_appid");
		this.channel_id = JsonUtils.getString(config, "channel_id");
		this.package_id = JsonUtils.getString(config, "package_id");
		this.sdkchannel = JsonUtils.getString(config, "sdkchannel");
		this.overseaType = JsonUtils.getInt(config, "overseatype", 0);
		// 当前渠道信息
		JSONObject channelConf = config.getJSONObject(getSdkchannel());
		this.mChannelConf = new ChannelConf(channelConf);

		// config load finished
		isLoaded = true;
	}

	// 返回整个配置JSON
	public JSONObject getRootConfig() {
		return rootConfig;
	}

	public GameType getGameType() {
		return mGameType;
	}

	/**
	 * Maps the raw number to an enum constant: 1 gives TYPE_NATIVE, 2 gives TYPE_HTML, and any
	 * other value, such as 0, throws.
	 */
	public void setGameType(int gameType) throws  JSONException {
		if (gameType == GameType.TYPE_HTML.getValue()) {
			this.mGameType = GameType.TYPE_HTML;
			return;
		}
		if(gameType == GameType.TYPE_NATIVE.getValue()){
			this.mGameType = GameType.TYPE_NATIVE;
			return;
		}
		throw new JSONException("Fatal exception:can not get game type");
	}

	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * Overrides the flag read by loadConfig; once loaded, later loadConfig calls return early and
	 * do not reset it.
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public String getGame_appid() {
		return game_appid;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public String getSdkchannel() {
		return sdkchannel;
	}

	public String getPackage_id() {
		return package_id;
	}

	public int getOverseaType() {
		return overseaType;
	}

	/**
	 * A static shortcut through the shared instance; it returns null until loadConfig succeeds or
	 * setChannelConf is called.
	 */
	public static ChannelConf getChannelConf() {
		return getInstance().mChannelConf;
	}

	public void setChannelConf(ChannelConf mChannelConf) {
		this.mChannelConf = mChannelConf;
	}

	public Object getValue(String key){
		return extInfo.get(key);
	}
}
