/*
 * Gives subclasses readable and writable SQLite handles from one DatabaseHelper, and encrypts or
 * decrypts byte arrays through CryptoUtil.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class EncryptedDbHelper<T> {

    private DatabaseHelper dbHelper;
    private Context context;

    public EncryptedDbHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
        this.context = context;
    }

    protected SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * The key is fetched anew on every call rather than cached, the same lookup decrypt makes.
     */
    public byte[] encrypt(byte[] input) {
        byte[] key = CryptoUtil.getKey(context);
        return CryptoUtil.encrypt(input, key);
    }

    protected SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    public byte[] decrypt(byte[] input) {
        byte[] key = CryptoUtil.getKey(context);
        return CryptoUtil.decrypt(input, key);
    }
}
