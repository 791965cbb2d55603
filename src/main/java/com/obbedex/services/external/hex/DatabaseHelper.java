/*
 * Opens the SDK's local SQLite database at version 1. When the database is first created, it asks
 * each of three data-access classes to create its own table in it.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

    static final String DB_NAME = "mumu_sdk.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    void createTables(SQLiteDatabase db)
    {
        LoginInfoDao.createTable(db);
        DeviceInfoDao.createTable(db);
        ClientIdDao.createTable(db);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
