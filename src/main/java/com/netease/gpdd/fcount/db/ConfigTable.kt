/*
 * Keeps named settings as key/value text rows in a SQLite table and exposes them as Kotlin
 * delegated properties. Every read and write goes through get, set and remove, which share one
 * lazily opened writable database taken from DBHelper.INSTANCE. If that open fails, the handle
 * stays null, writes do nothing and reads return null. StringField and LongField bind a property
 * to a fixed key, with LongField converting to and from decimal text. DBHelper.onCreate runs
 * CREATE_SQL_STATEMENTS, so the table and its index exist before the first query.
 */
package com.netease.gpdd.fcount.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.netease.gpdd.fcount.util.contentValuesOf
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal object ConfigTable {

    private const val TABLE_NAME = "config"

    private const val COL_ID = "id"
    private const val COL_KEY = "key"
    private const val COL_VALUE = "value"

    /**
     * The lazy block runs once. A caught failure caches null, so later calls never retry opening
     * the database.
     */
    private val db: SQLiteDatabase? by lazy {
        try {
            DBHelper.INSTANCE.writableDatabase
        } catch (e: SQLiteException) {
            e.printStackTrace()
            null
        }
    }
    private val VALUE_COLUMNS = arrayOf(COL_VALUE)

    /**
     * The unique index on key lets replace in set overwrite an existing row for that key instead
     * of adding a second one.
     */
    val CREATE_SQL_STATEMENTS = listOf(
        """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_KEY` TEXT NOT NULL,
            `$COL_VALUE` TEXT NOT NULL
        );
        """,
        """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_KEY ON $TABLE_NAME ($COL_KEY);
        """
    )

    private fun set(key: String, value: String?) {
        // A null value deletes the row, so the next read of that key returns null.
        if (value == null) {
            remove(key)
            return
        }
        try {
            db?.replace(TABLE_NAME, null, contentValuesOf(COL_KEY to key, COL_VALUE to value))
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }

    private fun get(key: String): String? {
        try {
            // The cursor is closed by use and only its first row is read. Given the unique index,
            // a key has at most one row.
            db?.query(TABLE_NAME, VALUE_COLUMNS, "$COL_KEY = ?", arrayOf(key), null, null, null)?.use {
                val valueIndex = it.getColumnIndex(COL_VALUE)
                if (it.moveToNext()) {
                    return it.getString(valueIndex)
                }
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
        return null
    }

    private fun remove(key: String) {
        try {
            db?.delete(TABLE_NAME, "$COL_KEY = ?", arrayOf(key))
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }

    @Suppress("SameParameterValue")
    private class StringField(private val key: String) : ReadWriteProperty<ConfigTable, String?> {
        override fun getValue(thisRef: ConfigTable, property: KProperty<*>): String? {
            return ConfigTable.get(key)
        }

        override fun setValue(thisRef: ConfigTable, property: KProperty<*>, value: String?) {
            ConfigTable.set(key, value)
        }
    }

    @Suppress("SameParameterValue")
    private class LongField(private val key: String) : ReadWriteProperty<ConfigTable, Long?> {
        override fun getValue(thisRef: ConfigTable, property: KProperty<*>): Long? {
            // Stored text that does not parse gives null, e.g. "42" gives 42 but "abc" gives null.
            return ConfigTable.get(key)?.toLongOrNull()
        }

        override fun setValue(thisRef: ConfigTable, property: KProperty<*>, value: Long?) {
            ConfigTable.set(key, value?.toString())
        }
    }

    private object Key {
        const val INIT_TIME = "init_time"
        const val INSTALL_ID = "install_id"
        const val APP_KEY_CONFIG_PREFIX = "appKey_"
    }

    var installId by StringField(Key.INSTALL_ID)
    var initTime by LongField(Key.INIT_TIME)
}
