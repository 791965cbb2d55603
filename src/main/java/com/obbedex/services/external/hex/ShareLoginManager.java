/*
 * Mirrors login accounts into a content provider at a fixed authority, storing user id, mobile, a
 * timestamp and an encrypted platform token per row. init must run first to set the resolver and
 * cipher. Every provider operation then checks isProviderAvailable, which also builds loginUri,
 * and quietly does nothing or returns null when the provider is missing or owned by another
 * package. Writes encrypt the token with tokenCipher, and reads decrypt it back into LoginAccount
 * objects.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;

import java.util.ArrayList;

public class ShareLoginManager {

    private static final String TAG = "ShareLoginMgr";
    /**
     * Column names of the provider's login table, used both as ContentValues keys and in selection
     * clauses; game_user_id is only read here, never written.
     */
    private static final String KEY_ACCOUNT_GAME_USER_ID = "game_user_id";
    private static final String KEY_ACCOUNT_USER_ID = "user_id";
    private static final String KEY_ACCOUNT_MOBILE = "mobile";
    private static final String KEY_ACCOUNT_TIMESTAMP = "timestamp";
    private static final String KEY_ACCOUNT_PLATFORM_TOKEN = "platform_token";

    private Uri loginUri;
    private Uri loginUriCopy;
    private ContentResolver resolver;
    /**
     * Shared instance whose resolver and cipher stay null until init is called.
     */
    public static final ShareLoginManager INSTANCE = new ShareLoginManager();

    private DesCipher tokenCipher;

    /**
     * Inserts a row only for a logged-in account with a non-empty platform token; the timestamp is
     * stored as epoch milliseconds but read back elsewhere as a string.
     */
    public void saveLoginInfo(LoginInfo loginInfo) {

        if (!isProviderAvailable()) {
            return;
        }

        if (!loginInfo.isLogin()) {
            return;
        }

        String platformToken = loginInfo.getPlatformToken();

        if (TextUtils.isEmpty(platformToken)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNT_USER_ID, loginInfo.getUid());
        values.put(KEY_ACCOUNT_MOBILE, loginInfo.getMobile());
        values.put(KEY_ACCOUNT_TIMESTAMP, System.currentTimeMillis());

        // If encryption throws, the method returns before inserting, so no row is written without
        // its token.
        try {
            platformToken = loginInfo.getPlatformToken();

            if (platformToken != null && !platformToken.isEmpty()) {
                platformToken = tokenCipher.encrypt(platformToken);
                values.put(KEY_ACCOUNT_PLATFORM_TOKEN, platformToken);
            }
        } catch (Exception e) {
            Logger2.logException(e);
            return;
        }

        try {
            // 执行插入操作, 通过 ContentResolver
            resolver.insert(loginUri, values);
        } catch (Exception e) {
            Logger2.logError(TAG, "add: update game info fail");
        }
    }

    public void removeLoginInfo(LoginInfo loginInfo) {
        if (!isProviderAvailable() || loginInfo == null) {
            return;
        }

        try {
            Logger2.logDebug(TAG, "remove: game user id = " + loginInfo.getUid());

            // Non-positive ids are skipped, so a uid of 0 deletes nothing, while a uid of 42
            // deletes every row whose user_id equals "42".
            if (loginInfo.getUid() > 0) {
                String removeColumn = KEY_ACCOUNT_USER_ID;
                resolver.delete(loginUri, removeColumn + " = ?", new String[]{loginInfo.getUid() + ""});
            }
        } catch (Exception e) {
            Logger2.logError(TAG, "remove:process game info fail");
        }

    }

    /**
     * Fills in a missing mobile number without overwriting one already stored.
     */
    public void updateMobile(String mobile, int userId) {

        if (!isProviderAvailable()) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ACCOUNT_MOBILE, mobile);

            if (userId > 0) {
                String targetColumn = KEY_ACCOUNT_USER_ID;
                // The clause matches only this user's rows whose mobile is NULL or empty; for
                // userId 7 the argument is "7", and a row already holding a number is left
                // untouched.
                resolver.update(loginUri, values, targetColumn + " = ? And (" + KEY_ACCOUNT_MOBILE + " is NULL OR " + KEY_ACCOUNT_MOBILE + " = '')", new String[]{userId + ""});
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Same deletion as removeLoginInfo but keyed on a LoginAccount read back from the provider,
     * with the null and positive-id checks folded into one condition.
     */
    public void removeLoginRecord(LoginAccount account) {

        if (isProviderAvailable()) {
            try {
                if (account != null && account.getUserId() > 0) {
                    String removeColumn = KEY_ACCOUNT_USER_ID;
                    resolver.delete(loginUri, removeColumn + " = ?", new String[]{account.getUserId() + ""});
                }
            } catch (Exception e) {
                Logger2.logError(TAG, "remove:process game info fail");
            }
        }
    }

    /**
     * Returns the first row matching userId, or null when the provider is unavailable, no row
     * matches, or the query throws.
     */
    public LoginAccount queryByUserId(int userId) {

        if (!isProviderAvailable()) {
            return null;
        }

        String targetColumn = KEY_ACCOUNT_USER_ID;
        Cursor cursor = null;

        try {
            cursor = resolver.query(loginUri, null, targetColumn + " = ?", new String[]{String.valueOf(userId)}, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToNext()) {
                LoginAccount la = new LoginAccount();

                // Each column is read only if the cursor contains it, so a missing column leaves
                // that field unset.
                int index = cursor.getColumnIndex(KEY_ACCOUNT_GAME_USER_ID);
                if (index >= 0) {
                    la.setGameUserId(cursor.getString(index));
                }

                index = cursor.getColumnIndex(KEY_ACCOUNT_USER_ID);

                if (index >= 0) {
                    la.setUserId(cursor.getInt(index));
                }

                index = cursor.getColumnIndex(KEY_ACCOUNT_MOBILE);
                if (index >= 0) {
                    la.setMobile(cursor.getString(index));
                }

                index = cursor.getColumnIndex(KEY_ACCOUNT_TIMESTAMP);

                if (index >= 0) {
                    la.setTimestamp(cursor.getString(index));
                }

                // Unlike queryAll, a token that fails to decrypt is only logged, and the account
                // is still returned without a token.
                index = cursor.getColumnIndex(KEY_ACCOUNT_PLATFORM_TOKEN);
                if (index >= 0) {
                    try {
                        la.setPlatformToken(tokenCipher.decrypt(cursor.getString(index)));

                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                }

                return la;
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }

        return null;
    }

    /**
     * queryAll returns null rather than an empty list, so the null check covers both an
     * unavailable provider and no rows.
     */
    public boolean hasAnyLoginInfo() {
        ArrayList<LoginAccount> hasLoginInfo = queryAll();
        return hasLoginInfo != null && hasLoginInfo.size() > 0;
    }

    /**
     * Reports saved accounts only when SdkPrefs says shared login is required; otherwise the
     * provider is not queried at all.
     */
    public boolean hasSavedAccountForUpgrade() {
        if (!SdkPrefs.isShareLoginRequired()) {
            return false;
        }

        ArrayList<LoginAccount> hasLoginInfo = queryAll();

        if (hasLoginInfo != null && hasLoginInfo.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Reads every row into LoginAccount objects and returns null, never an empty list, when the
     * provider is unavailable, the query fails, or no row survives.
     */
    public ArrayList<LoginAccount> queryAll() {

        Cursor cursor = null;

        if (!isProviderAvailable()) {
            return null;
        }

        try {
            cursor = resolver.query(loginUri, null, null, null, null);
        } catch (Exception e) {
            Logger2.logDebug(TAG, "queryAll: process game info fail");
        }

        if (cursor == null) {
            return null;
        }

        ArrayList<LoginAccount> loginAccounts = new ArrayList<>();

        while (cursor.moveToNext()) {
            LoginAccount la = new LoginAccount();

            int index = cursor.getColumnIndex(KEY_ACCOUNT_GAME_USER_ID);
            if (index != -1) {
                la.setGameUserId(cursor.getString(index));
            }

            index = cursor.getColumnIndex(KEY_ACCOUNT_USER_ID);
            if (index != -1) {
                la.setUserId(cursor.getInt(index));
            }

            index = cursor.getColumnIndex(KEY_ACCOUNT_MOBILE);
            if (index != -1) {
                la.setMobile(cursor.getString(index));
            }

            index = cursor.getColumnIndex(KEY_ACCOUNT_TIMESTAMP);
            if (index != -1) {
                la.setTimestamp(cursor.getString(index));
            }

            try {
                index = cursor.getColumnIndex(KEY_ACCOUNT_PLATFORM_TOKEN);

                if (index != -1) {
                    String token = cursor.getString(index);
                    // A null stored token becomes an empty string without calling the cipher.
                    la.setPlatformToken(token != null ? tokenCipher.decrypt(token) : "");
                }
            } catch (Exception e) {
                Logger2.logException(e);
                la.setPlatformToken("");
                // 令牌解密失败的记录不加入结果
                continue;
            }
            loginAccounts.add(la);
        }

        cursor.close();

        if (loginAccounts.size() > 0) {
            return loginAccounts;
        }

        return null;
    }

    private boolean isProviderAvailable() {

        if (resolver != null) {

            // 只读写 MuMu 商店自己的 provider
            ProviderInfo provider = MuMuApiImpl.getApplication().getPackageManager().resolveContentProvider("com.obbedex.store.login.provider", 0);
            if (provider == null || !"com.obbedex.store".equals(provider.packageName)) {
                return false;
            }

            // 获取目标 authority 对应的 ContentProviderClient
            ContentProviderClient targetProviderClient = resolver.acquireUnstableContentProviderClient("com.obbedex.store.login.provider");

            if (targetProviderClient == null) {
                Logger2.logWarn(TAG, "targetProviderClient is null, return");
                return false;
            }

            // URIs are built lazily here, and each provider operation passes this check first, so
            // loginUri is set before any query or write uses it.
            if (loginUri == null) {
                loginUri = Uri.parse("content://com.obbedex.store.login.provider/login");
            }
            if (loginUriCopy == null) {
                loginUriCopy = Uri.parse("content://com.obbedex.store.login.provider/login");
            }

            targetProviderClient.release();

            return true;
        }

        return false;
    }

    /**
     * Must run before any other method; a failed cipher construction is only logged and leaves
     * tokenCipher null.
     */
    public void init(Activity activity) {
        resolver = activity.getContentResolver();
        try {
            tokenCipher = new DesCipher();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
