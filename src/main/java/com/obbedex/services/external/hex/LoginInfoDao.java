/*
 * Keeps login credential objects as encrypted serialized blobs in a SQLite table, one row per uid,
 * keyed by the string of the uid's hashCode, with a flag column marking the prior-login entry.
 * Writes pass through toValues and serialize (CryptoUtil2.toBytes, then encrypt). Reads pass
 * through fromBlob (decrypt, then CryptoUtil2.fromBytes), which also accepts LoginInfoShared
 * objects by copying their fields. save replaces any row with the same key. loadAll returns every
 * readable entry with prior-login ones first and deletes rows that no longer decode. Every query
 * targets the table built by createTable, so that must exist first.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.LoginInfoShared;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The base helper supplies the readable and writable database handles and the encrypt and decrypt
 * used on every stored blob.
 */
public class LoginInfoDao extends EncryptedDbHelper<LoginInfo> {

    public LoginInfoDao(Context context) {
        super(context);
    }

    /**
     * Tag 转化为其 hashCode 字符串
     */
    private static String hashKey(String tag) {
        // Callers here pass "" + uid, so a null uid becomes the text "null" and passes this check.
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("Tag can't be null!");
        }
        // For example, the tag "a" has hashCode 97 and is stored as the key "97".
        return String.valueOf(tag.hashCode());
    }

    static void createTable(SQLiteDatabase db) {
        // sdk_info is declared TEXT but receives byte arrays; SQLite keeps them as blobs, which is
        // why reads use getBlob.
        db.execSQL("create table MUMU_SDK_1(" +
                "_id integer primary key autoincrement, " +
                "sdk_flag INTEGER , " +
                "sdk_key TEXT , " +
                "sdk_info TEXT " +
                ")");
    }

    private byte[] serialize(Serializable object) {
        byte[] packed = CryptoUtil2.toBytes(object);
        // When packing fails, null is returned without encrypting, so toValues stores a null
        // sdk_info.
        if (packed == null) {
            return null;
        }
        byte[] encrypted = encrypt(packed);
        return encrypted;
    }

    private void deleteByKey(String key) {
        // An empty key or a key with no row is skipped, so no delete runs for it.
        if (!TextUtils.isEmpty(key) && existsKey(key)) {
            getWritableDb().delete("MUMU_SDK_1",
                    "sdk_key = ? ", new String[]{key});
        }
    }

    private ContentValues toValues(LoginInfo credentials) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 so that findPriorLogin can filter on the string "1".
        values.put("sdk_flag", credentials.isPriorLogin() ? 1 : 0);
        values.put("sdk_key", hashKey("" + credentials.getUid()));
        values.put("sdk_info", serialize(credentials));
        return values;
    }

    private LoginInfo fromBlob(byte[] bytes) {
        byte[] decrypted = decrypt(bytes);
        Object object = CryptoUtil2.fromBytes(decrypted);
        try {
            // instanceof is false for null, so a failed decode falls through both branches to
            // null.
            if (object instanceof LoginInfo) {
                return (LoginInfo) object;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Fields of LoginInfoShared are copied one by one into a new LoginInfo; any field not
            // listed here keeps its default.
            if (object instanceof LoginInfoShared) {
                LoginInfoShared shared = (LoginInfoShared) object;
                LoginInfo credentials = new LoginInfo();
                credentials.setUid(shared.getUid());
                credentials.setToken(shared.getToken());
                credentials.setUsername(shared.getUsername());
                credentials.setGameToken(shared.getGameToken());
                credentials.setPlatformToken(shared.getPlatformToken());
                credentials.setGameUid(shared.getGameUid());
                credentials.setMobile(shared.getMobile());
                credentials.setPriorLogin(shared.isPriorLogin());
                credentials.setLogin(shared.isLogin());
                credentials.setBindMobile(shared.isBindMobile());
                credentials.setSetPsw(shared.isSetPsw());
                credentials.setRegister(shared.isRegister());
                credentials.setLastSignInWithPassword(shared.isLastSignInWithPassword());
                credentials.setBindWechat(shared.isBindWechat());
                return credentials;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A null result marks the row as unreadable, and loadAll then deletes it.
        return null;
    }

    public void remove(LoginInfo credentials) {
        if (credentials == null) return;
        String key = hashKey("" + credentials.getUid());
        deleteByKey(key);
    }

    public void save(LoginInfo credentials) {
        String key = hashKey("" + credentials.getUid());
        SQLiteDatabase db = getWritableDb();
        // Deleting before inserting keeps at most one row per key; without it, a second save of
        // the same uid would add a duplicate row.
        db.delete("MUMU_SDK_1",
                "sdk_key = ? ",
                new String[]{key});
        db.insert("MUMU_SDK_1", null, toValues(credentials));
    }


    public LoginInfo findPriorLogin() {
        SQLiteDatabase db = getReadableDb();
        // No ORDER BY is used, so if several rows carry flag 1, only the first one the cursor
        // yields is decoded.
        Cursor cursor = db.query("MUMU_SDK_1",
                new String[]{"sdk_flag", "sdk_info"},
                "sdk_flag = ?",
                new String[]{"1"},
                null, null, null);
        LoginInfo loginInfo = null;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("sdk_info");
            if (index != -1) {
                byte[] bytes = cursor.getBlob(index);
                loginInfo = fromBlob(bytes);
            }
        }
        cursor.close();
        return loginInfo;
    }

    /**
     * Returns true on the first row whose key matches exactly; any exception is logged and treated
     * as not found.
     */
    boolean existsKey(String key) {
        try {
            SQLiteDatabase db = getReadableDb();
            Cursor cursor = db.query("MUMU_SDK_1", new String[]{"sdk_key"}, "sdk_key = ?", new String[]{key}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int nameIdx = cursor.getColumnIndex("sdk_key");
                if (nameIdx != -1) {
                    if (key.equals(cursor.getString(nameIdx))) {
                        cursor.close();
                        return true;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    public ArrayList<LoginInfo> loadAll() {
        ArrayList<LoginInfo> credentialsList = new ArrayList<>();
        ArrayList<String> invalidKeys = new ArrayList<>();
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = db.rawQuery("select * from MUMU_SDK_1", null);

        while (cursor.moveToNext()) {
            byte[] bytes = null;
            LoginInfo credential = null;
            int nameIdx = cursor.getColumnIndex("sdk_info");
            if (nameIdx != -1) {
                bytes = cursor.getBlob(nameIdx);
                credential = fromBlob(bytes);
            }
            if (credential == null) {
                int keyIdx = cursor.getColumnIndex("sdk_key");
                if (keyIdx != -1) {
                    String key = cursor.getString(keyIdx);
                    if (key != null) {
                        invalidKeys.add(key);
                    }
                }
            } else {
                if (credential.isPriorLogin()) {
                    // Prior-login entries go to index 0, so rows A (flag 0), B (flag 1), C (flag
                    // 0) yield [B, A, C].
                    credentialsList.add(0, credential);
                } else {
                    credentialsList.add(credential);
                }
            }
        }
        cursor.close();
        // Deletions wait until the cursor is closed so that rows are not removed mid-iteration;
        // each one rechecks existence through deleteByKey.
        for (String key : invalidKeys) {
            deleteByKey(key);
        }
        return credentialsList;
    }


}
