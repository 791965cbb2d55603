package com.calvevia.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前渠道的配置（channelsdk.json 中以 sdkchannel 为键的对象）
 */
public class ChannelConf {
	private final JSONObject conf;

	public ChannelConf(JSONObject conf) {
		this.conf = conf;
	}

	public String getChannelplugin() {
		return conf.optString("channelplugin");
	}

	public String getPluginactivity() {
		return conf.optString("pluginactivity");
	}

	public boolean isSdkexit() {
		return conf.optBoolean("sdkexit");
	}

	public boolean isAccountswitch() {
		return conf.optBoolean("accountswitch");
	}

	public Object getValue(String key) throws JSONException {
		return conf.get(key);
	}
}
