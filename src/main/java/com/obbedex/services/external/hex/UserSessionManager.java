/*
 * Keeps the SDK's session state: app settings in the mumu_sdk_setting preferences, a device id, a
 * credential pair, stored login records, and the current sub-account and role held in memory. A
 * single lazily built instance wraps the login, credential and device-id stores. getInstance fails
 * until saveSettings has stored a non-empty app id. Login records carry a prior flag.
 * getPriorLogin feeds getValidLogin, which in turn backs the token, uid, mobile and logged-in
 * getters.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbedex.services.core.MPayBridgeImpl;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.ExternalRepository;

import java.util.ArrayList;
import java.util.Iterator;

public class UserSessionManager {
   /**
    * volatile, so the double-checked locking in getInstance publishes a fully built instance.
    */
   private static volatile UserSessionManager instance;
   private StringPair credential;
   private DeviceInfoDao credentialStore;
   private UserInfo2 subAccount;
   private MessageList role;
   private String deviceId;
   private ClientIdDao deviceStore;
   private LoginInfoDao loginStore;
   /**
    * Last record passed to storeLogin; getPriorLogin may prefer it over the stored prior record.
    */
   private LoginInfo currentLogin;

   /**
    * Throws if no app id has been saved, so saveSettings must run before the first getInstance.
    */
   private UserSessionManager() {
      Application application = MuMuApiImpl.getApplication();
      this.loginStore = new LoginInfoDao(application);
      this.credentialStore = new DeviceInfoDao(application);
      String appId = getAppId();
      if (TextUtils.isEmpty(appId)) {
         throw new RuntimeException("AppId can't be empty!");
      } else {
         this.deviceStore = new ClientIdDao(application);
      }
   }

   public static void saveSettings(boolean debugService, String appId, String appKey) {
      Application application = MuMuApiImpl.getApplication();
      // Mode 0 is MODE_PRIVATE. apply writes to disk in the background, but reads right after it
      // already see the new values in memory.
      SharedPreferences.Editor editor = application.getSharedPreferences("mumu_sdk_setting", 0).edit();
      editor.putBoolean("mumu_debug_service", debugService);
      editor.putString("mumu_app_id", appId);
      editor.putString("mumu_app_key", appKey);
      editor.apply();
   }

   public static String getAppId() {
      SharedPreferences prefs = MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", 0);
      return prefs.getString("mumu_app_id", "");
   }

   public static String getAppKey() {
      SharedPreferences prefs = MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", 0);
      return prefs.getString("mumu_app_key", "");
   }

   public static UserSessionManager getInstance() {
      if (instance == null) {
         synchronized (UserSessionManager.class) {
            if (instance == null) {
               instance = new UserSessionManager();
            }
         }
      }

      return instance;
   }

   public static String getSdkVersion() {
      return "1.0";
   }

   public static boolean isDebugService() {
      // The pre-release check takes precedence and forces false, whatever flag is stored.
      if (ExternalRepository.isUsingPreReleaseService(null)) {
         return false;
      } else {
         SharedPreferences prefs = MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", 0);
         return prefs.getBoolean("mumu_debug_service", false);
      }
   }

   public MessageList getRoleByUid(int uid) {
      if (this.role != null && uid == this.role.getUid()) {
         return this.role;
      } else {
         return null;
      }
   }

   public void resetDeviceId() {
      this.deviceStore.clearClientId();
      this.deviceId = null;
   }

   /**
    * Despite its name, this deletes the record from the store. The prior record is looked up
    * before the deletion; if it was the deleted one, the first remaining record is promoted to
    * prior. A cached currentLogin with the same uid is dropped so that getPriorLogin stops
    * returning it.
    */
   public void addLogin(LoginInfo info) {
      if (this.currentLogin != null && this.currentLogin.getUid() == info.getUid()) {
         this.currentLogin = null;
      }

      LoginInfo priorLogin = this.getPriorLogin();
      this.loginStore.remove(info);
      ArrayList<LoginInfo> list = this.getLoginList();
      if (priorLogin != null && priorLogin.getUid() == info.getUid() && list.size() > 0) {
         LoginInfo first = list.get(0);
         first.setPriorLogin(true);
         this.storeLogin(first);
      }

   }

   public void setSubAccount(UserInfo2 subAccount) {
      this.subAccount = subAccount;
   }

   public void setRole(MessageList role) {
      this.role = role;
   }

   /**
    * Clears the stored pair before saving the new one.
    */
   public void saveCredential(String first, String second) {
      this.clearCredential();
      this.credential = new StringPair(first, second);
      this.credentialStore.save(this.credential);
   }

   public void clearCredential() {
      this.credentialStore.clear();
      this.credential = null;
   }

   /**
    * Also caches the record as currentLogin; only logged-in records are copied to
    * ShareLoginManager.
    */
   public void storeLogin(LoginInfo info) {
      this.currentLogin = info;
      this.loginStore.save(info);
      if (info.isLogin()) {
         ShareLoginManager.INSTANCE.saveLoginInfo(info);
      }

   }

   public UserInfo2 getSubAccountByUid(int uid) {
      if (this.subAccount != null && uid == this.subAccount.getUid()) {
         return this.subAccount;
      } else {
         return null;
      }
   }

   /**
    * Marks each stored record logged out, clears both tokens and reports one logout event per
    * record. Afterwards currentLogin is the last record stored, or it is unchanged if there are no
    * records.
    */
   public void logoutAll() {
      ArrayList<LoginInfo> list = this.loginStore.loadAll();
      if (!list.isEmpty()) {
         Iterator<LoginInfo> iterator = list.iterator();

         while (iterator.hasNext()) {
            LoginInfo info = iterator.next();
            info.setLogin(false);
            EventReporter.onLogout();
            info.setToken(null);
            info.setPlatformToken(null);
            this.storeLogin(info);
         }
      }

   }

   /**
    * No-op when info already is the prior login; otherwise the old prior is demoted and stored
    * before info is promoted.
    */
   public void switchPrimaryLogin(LoginInfo info) {
      LoginInfo priorLogin = this.getPriorLogin();
      if (priorLogin != null) {
         if (priorLogin.getUid() == info.getUid()) {
            return;
         }

         priorLogin.setPriorLogin(false);
         this.storeLogin(priorLogin);
      }

      info.setPriorLogin(true);
      this.storeLogin(info);
   }

   public void initDeviceId() {
      this.deviceId = CryptoUtil.generateId();
      this.deviceStore.saveClientId(this.deviceId);
   }

   public ArrayList<LoginInfo> getLoginList() {
      return this.loginStore.loadAll();
   }

   /**
    * Looks in memory, then in the store. If neither has an id, the credential pair is cleared and
    * a new id is generated and saved, so the new id starts without an old credential.
    */
   public String getDeviceId() {
      if (!TextUtils.isEmpty(this.deviceId)) {
         return this.deviceId;
      } else {
         this.deviceId = this.deviceStore.getClientId();
         if (!TextUtils.isEmpty(this.deviceId)) {
            return this.deviceId;
         } else {
            this.clearCredential();
            this.initDeviceId();
            return this.deviceId;
         }
      }
   }

   /**
    * A record counts only when it is the prior one, has a non-empty token and is logged in;
    * otherwise the result is null.
    */
   public LoginInfo getValidLogin() {
      LoginInfo info = this.getPriorLogin();
      return info != null && !TextUtils.isEmpty(info.getToken()) && info.isLogin() ? info : null;
   }

   /**
    * Loads the pair lazily and returns null when none is stored.
    */
   public String getCredentialId() {
      if (this.credential == null) {
         this.credential = this.loadCredential();
      }

      return this.credential != null ? this.credential.first : null;
   }

   public StringPair loadCredential() {
      if (this.credential == null) {
         this.credential = this.credentialStore.load();
      }

      return this.credential;
   }

   /**
    * getMobile, getToken and getUid fall back to an empty string or 0 when there is no valid
    * login.
    */
   public String getMobile() {
      LoginInfo info = this.getValidLogin();
      return info == null ? "" : info.getMobile();
   }

   /**
    * Returns the stored prior record, except when currentLogin has the same uid, an empty token
    * and is logged out; then that in-memory copy is returned instead.
    */
   public LoginInfo getPriorLogin() {
      LoginInfo storedPrior = this.loginStore.findPriorLogin();
      return this.currentLogin != null && storedPrior != null && this.currentLogin.getUid() == storedPrior.getUid() && TextUtils.isEmpty(this.currentLogin.getToken()) && !this.currentLogin.isLogin() ? this.currentLogin : storedPrior;
   }

   /**
    * Returns 0 whenever MPayBridgeImpl is supported. Otherwise a stored 0 or 1 is reused. The -1
    * default, or any other value, triggers detection: 1 on x86 and 0 otherwise, which is saved for
    * next time.
    */
   public int getSceneType() {
      if (MPayBridgeImpl.isSupport()) {
         return 0;
      } else {
         SharedPreferences prefs = MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", 0);
         int sceneType = prefs.getInt("mumu_scene_type", -1);
         if (sceneType == 0 || sceneType == 1) {
            return sceneType;
         } else {
            if (DeviceChecker.isX86Arch()) {
               sceneType = 1;
            } else {
               sceneType = 0;
            }

            prefs.edit().putInt("mumu_scene_type", sceneType).apply();
            return sceneType;
         }
      }
   }

   public String getToken() {
      LoginInfo info = this.getValidLogin();
      return info == null ? "" : info.getToken();
   }

   public int getUid() {
      LoginInfo info = this.getValidLogin();
      return info == null ? 0 : info.getUid();
   }

   public boolean isLoggedIn() {
      LoginInfo info = this.getValidLogin();
      return info != null && info.isLogin();
   }

   public boolean isLoginListEmpty() {
      return this.getLoginList().isEmpty();
   }
}
