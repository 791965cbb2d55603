/*
 * Stores one device id and key pair in a single-row SQLite table, passing each value through the
 * inherited encrypt before writing and decrypt after reading. createTable must run on the database
 * before the other methods use the table. save replaces any existing rows, load reads only the
 * first row, and clear empties the table.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeviceInfoDao extends EncryptedDbHelper<StringPair> {
    public DeviceInfoDao(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MUMU_SDK_device_info(_id integer primary key autoincrement, device_id TEXT , device_key TEXT )");
    }

    public void clear() {
        getReadableDb().delete("MUMU_SDK_device_info", null, null);
    }

    public StringPair load() {
        StringPair stringPair;
        Cursor query = getReadableDb().query("MUMU_SDK_device_info", null, null, null, null, null, null);
        if (query != null) {
            try {
                // Only the first row is read, and save deletes before inserting, so normally there
                // is at most one row.
                if (query.moveToNext()) {
                    int columnIndex = query.getColumnIndex("device_id");
                    int columnIndex2 = query.getColumnIndex("device_key");
                    // getColumnIndex returns -1 for a missing column, which gives a null result
                    // rather than an exception.
                    if (columnIndex != -1 && columnIndex2 != -1) {
                        byte[] deviceId = decrypt(query.getBlob(columnIndex));
                        byte[] deviceKey = decrypt(query.getBlob(columnIndex2));
                        // A null from decrypt for either value makes the whole result null, never
                        // a half-filled pair.
                        if (deviceId != null && deviceKey != null) {
                            stringPair = new StringPair(new String(deviceId), new String(deviceKey));
                        } else {
                            stringPair = null;
                        }
                    } else {
                        stringPair = null;
                    }
                } else {
                    stringPair = null;
                }
            } catch (Throwable th) {
                query.close();
                throw th;
            }
        } else {
            stringPair = null;
        }
        if (query != null) {
            query.close();
        }
        return stringPair;
    }

    public void save(StringPair stringPair) {
        SQLiteDatabase readableDb = getReadableDb();
        // Deleting first leaves only the row inserted below.
        readableDb.delete("MUMU_SDK_device_info", null, null);
        ContentValues contentValues = new ContentValues();
        // getBytes here and new String in load both use the platform default charset, so load
        // gives back the strings that were saved.
        contentValues.put("device_id", encrypt(stringPair.first.getBytes()));
        contentValues.put("device_key", encrypt(stringPair.second.getBytes()));
        readableDb.insert("MUMU_SDK_device_info", null, contentValues);
    }
}
