/*
 * Runs the login flow and the loading dialog shared by every caller. login picks a provider from
 * the configured game type, builds params from LoginParams and the plugin's extra entries, and
 * sends them with a callback from getListener. That callback turns server codes into SDK result
 * states through onResult, which releases the login lock and notifies the channel listener. The
 * static loading dialog is shown and hidden only through runnables posted to the main thread.
 */
package com.calvevia.sdk.login;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.R;
import com.calvevia.sdk.SdkFunction;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.config.GameType;
import com.calvevia.sdk.api.ApiUrls;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.manager.GameEventReporter;
import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.request.BaseRequest.ResultCallback;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

	private BaseRequest<Map<String, Object>> mProvider;
	public static boolean isInit = false;

	private static LoginManager sLoginManager;

	public static synchronized LoginManager getInstance() {
		if (sLoginManager == null) {
			sLoginManager = new LoginManager();
		}
		return sLoginManager;
	}

	/**
	 * If the game type is neither HTML nor native, mProvider keeps its previous value, which is
	 * null before the first successful choice.
	 */
	private void createRequest() {
		GameType type = Configurationer.getInstance().getGameType();
		if (type == GameType.TYPE_HTML) {
			mProvider = new HtmlLoginProvider();
		} else if (type == GameType.TYPE_NATIVE) {
			mProvider = new NativeLoginProvider();
		}
	}

	/**
	 * Maps server results to SDK states: success gives 0, failure code 142003 gives 999, 142004
	 * gives 998 plus a toast, and any other code gives 1 with a debug log line. After a success
	 * the login event is reported only when the flag says it has not been reported yet.
	 */
	public ResultCallback<Map<String, Object>> getListener() {
		ResultCallback<Map<String, Object>> callback = new ResultCallback<Map<String, Object>>() {
			@Override
			public final void onSuccess(Map<String, Object> content) {
				onResult(0, "login success", null);
				if (!GameEventReporter.loginReported) {
					GameEventReporter.reportLogin();
				}
			}

			@Override
			public final void onFailure(int code, String Message) {
            	if (code == 142003) {
            		onResult(999, Message, null);
            	} else if (code == 142004) {
            		onResult(998, Message, null);
            		
					ChannelSdkContext.runOnMainThread(new Runnable() {				
						@Override
						public void run() {
							Toast.makeText(ChannelSdkManager.getInstance().getTopContext(), "\u672a\u6ee115\u5929\u767b\u5f55\uff0c\u672c\u6b21\u6ce8\u9500\u53d6\u6d88\uff01", Toast.LENGTH_SHORT).show();
						}
					});            		
            	} else {
            		Logger.debug().log(9012,
                            "login request faild code:" + code + "msg:" + Message);
                    onResult(1, Message, null);
            	}
				
			}
		};
		return callback;
	}

	/**
	 * Only the url lookup is guarded: if it throws, the stack trace is printed and the map holds
	 * just uid and token.
	 */
	public Map<String, Object> getLoginData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", ChannelSdkManager.getInstance().getUserInfo()
				.getUid());
		map.put("token", ChannelSdkManager.getInstance()
				.getUserInfo().getToken());
		try {
			map.put("url", ChannelSdkManager.getInstance()
					.getUserInfo().getUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * The order matters: the provider must exist and have its URL before send. LoginParams reads
	 * configuration at this moment. The plugin's extra entries are added last, so they override
	 * same-named keys; for example, an ext "channel_id" replaces the configured one.
	 */
	public void login() {
		createRequest();

		LoginParams params = new LoginParams();
		mProvider.setUrl(ApiUrls.loginUrl);

		mProvider.send(new HashMap<String, Object>() {
			{
				put("game_appid", params.appId);
				put("sdk_version", params.sdkVersion);
				put("channel_id", params.channelId);
				put("sdk_channel", params.sdkChannel);
				put("package_id", params.packageId);
				put("isdebug", params.isDebug);
				put("data", params.loginData);
				Map loginExt = ChannelSdkManager.getPlugin()
						.getLoginExt();
				if (loginExt != null && loginExt.size() > 0) {
					putAll(loginExt);
				}
			}
		}, getListener());
	}

	/**
	 * The login lock is released before the channel listener hears the result.
	 */
	public void onResult(int state, String msg, HashMap<String, Object> ext) {
		SdkFunction.releaseLoginLock();
		ChannelListenerContainer.getInstance().onResult(state, msg, ext);
	}

	private static Dialog loginLoadingDialog;

	/**
	 * Returns null on any exception, such as a missing top context; showLoading checks for null
	 * and then shows nothing.
	 */
	public static Dialog createLoadingDialog() {
		try {
			LayoutInflater inflater = LayoutInflater
					.from(ChannelSdkManager.getInstance().getTopContext());
			LinearLayout v = (LinearLayout) inflater.inflate(
					R.layout.jiuwan_progressbar, null); // 得到加载view
			Dialog dialog = new Dialog(
					ChannelSdkManager.getInstance().getTopContext(),
					R.style.SHSDKDialogTheme);// 创建自定义样式dialog
			dialog.setContentView(v);// 设置布局
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Setting the field to null makes the next showLoading build a new dialog from the top context
	 * current at that time.
	 */
	public static void hideLoading() {
		ChannelSdkContext.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (loginLoadingDialog != null) {
					loginLoadingDialog.cancel();
					loginLoadingDialog = null;
				}
			}
		});
	}

	/**
	 * Reuses an existing dialog rather than stacking a second one.
	 */
	public static void showLoading() {
		ChannelSdkContext.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (loginLoadingDialog == null) {
					loginLoadingDialog = createLoadingDialog();
				}
				if (loginLoadingDialog != null) {
					loginLoadingDialog.show();
				}
			}
		});
	}

	private static final int interval = 5; // 每次登录等待时间的增量，单位秒
	private int num = 0;
	private static int waittingTime = 0; // 每次登录等待的时间的初始值,单位秒

	/**
	 * Each call raises the shared static wait by 5 while it is below 30. Successive calls
	 * therefore return 5, 10, 15, 20, 25, 30, then 30 again. Nothing shown here resets it.
	 */
	public static int getWaittingTime() {
		if (waittingTime < 30) {
			waittingTime = waittingTime + interval;
		}
		return waittingTime;
	}

}
