/*
 * Keeps events in a local SQLite table. Callers insert them with add, read up to
 * FCount.MAX_UPLOAD_BATCH_SIZE of the oldest with getPage, and delete those by uuid with remove.
 * All three share one database handle that is opened lazily. If opening fails, add does nothing,
 * getPage returns an empty list and remove returns false. SQLite exceptions are printed and
 * swallowed rather than thrown, except where remove rethrows a non-SQLite failure.
 */
package com.netease.gpdd.fcount.db

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.netease.gpdd.fcount.FCount
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.util.contentValuesOf

object EventTable {
    private const val TABLE_NAME = "events"

    private const val COL_ID = "id"
    private const val COL_UUID = "uuid"
    private const val COL_APP_KEY = "app_key"
    private const val COL_EVENT_NAME = "name"
    private const val COL_EVENT_PARAMS = "params"

    /**
     * The unique index on uuid makes a second insert of the same uuid fail. SQLiteDatabase.insert
     * reports that by returning -1, which add ignores. The index is named after the column.
     */
    val CREATE_SQL_STATEMENTS = listOf(
        """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_UUID` TEXT NOT NULL,
            `$COL_APP_KEY` TEXT NOT NULL,
            `$COL_EVENT_NAME` TEXT NOT NULL,
            `$COL_EVENT_PARAMS` TEXT NOT NULL
        );
        """,
        """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_UUID ON $TABLE_NAME ($COL_UUID);
        """
    )

    /**
     * getPage looks columns up by name, so the order here does not matter.
     */
    private val COLUMNS = arrayOf(
        COL_ID,
        COL_UUID,
        COL_APP_KEY,
        COL_EVENT_NAME,
        COL_EVENT_PARAMS
    )

    /**
     * The lazy block runs once, so a failed open caches null and is never retried.
     */
    private val db: SQLiteDatabase? by lazy {
        try {
            DBHelper.INSTANCE.writableDatabase
        } catch (e: SQLiteException) {
            e.printStackTrace()
            null
        }
    }

    fun add(event: FCountEvent) {
        db?.let { db ->
            try {
                db.insert(
                    TABLE_NAME, null, contentValuesOf(
                        COL_UUID to event.uuid,
                        COL_APP_KEY to event.appKey,
                        COL_EVENT_NAME to event.eventName,
                        COL_EVENT_PARAMS to event.eventParams,
                    )
                )
            } catch (e: SQLiteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The result has three cases: null if the query throws, an empty list if the database could
     * not be opened, and otherwise up to the batch limit of rows. originatingTimeStamp is not
     * stored, so it always comes back null.
     */
    fun getPage(): List<FCountEvent>? {
        db?.let { db ->
            try {
                // Rows are ordered by id ascending and capped by the limit string, so with a limit
                // of 50 only the 50 earliest inserted rows are returned.
                db.query(
                    TABLE_NAME, COLUMNS, "", null, "", "",
                    "${COL_ID} ASC",
                    FCount.MAX_UPLOAD_BATCH_SIZE.toString(),
                ).use {
                    val idxUUID = it.getColumnIndex(COL_UUID)
                    val idxAppKey = it.getColumnIndex(COL_APP_KEY)
                    val idxEventName = it.getColumnIndex(COL_EVENT_NAME)
                    val idxEventParams = it.getColumnIndex(COL_EVENT_PARAMS)
                    // Returning from inside use still closes the cursor.
                    return buildList {
                        while (it.moveToNext()) {
                            val fCountEvent = FCountEvent(
                                uuid = it.getString(idxUUID),
                                appKey = it.getString(idxAppKey),
                                eventName = it.getString(idxEventName),
                                eventParams = it.getString(idxEventParams),
                                originatingTimeStamp = null,
                            )
                            add(fCountEvent)
                        }
                    }
                }
            } catch (e: SQLiteException) {
                e.printStackTrace()
            }
        } ?: return emptyList()
        return null
    }

    /**
     * Returns true only when the delete was committed. It returns false when there is no database,
     * when the transaction cannot start, or when the delete or commit throws an SQLiteException.
     */
    fun remove(events: List<FCountEvent>): Boolean {
        db?.let { db ->
            try {
                db.beginTransaction()
            } catch (e: SQLiteException) {
                e.printStackTrace()
                return false
            }
            try {
                db.delete(
                    TABLE_NAME,
                    "$COL_UUID in (${events.joinToString(separator = ",") { "?" }})",
                    events.map { fCountEvent -> fCountEvent.uuid }.toTypedArray()
                )
                db.setTransactionSuccessful()
            } catch (e: Throwable) {
                // This rolls back, then rethrows. A rethrown SQLiteException is caught just below
                // and printed, leading to false. Any other Throwable leaves remove.
                try {
                    db.endTransaction()
                    throw e
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }
                return false
            }
            return try {
                // setTransactionSuccessful ran, so this ends the transaction with a commit.
                db.endTransaction()
                true
            } catch (e: SQLiteException) {
                e.printStackTrace()
                false
            }
        } ?: return false
    }
}
