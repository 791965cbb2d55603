/*
 * Opens the library's SQLite database through SQLiteOpenHelper and creates the config and event
 * tables the first time the file is opened. The file name is built once per process from the
 * process name with the package name removed, plus FCountInsider.DB_ID, each MD5-hashed to hex.
 * INSTANCE is a lazy singleton built on the application context, and ConfigTable and other callers
 * share it.
 */
package com.netease.gpdd.fcount.db

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Process
import android.util.Log
import com.netease.gpdd.fcount.FCountInsider
import com.netease.gpdd.fcount.repo.FCountScope
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.Logger
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_VERSION = 1
        private const val DB_NAME_PREFIX = "com.netease.gpdd.fcount"
        /**
         * Each digest byte becomes two hex digits. For example, byte -1 goes through toUByte to
         * 255, giving "ff", and byte 10 gives "a", padded to "0a".
         */
        private fun hashForFileName(input: String) = MessageDigest.getInstance("MD5")
            .digest(input.toByteArray())
            .joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
            .lowercase(Locale.ROOT)

        // Each process (and each DB_ID) gets its own database file, keyed by hashed suffixes
        private val DB_NAME: String by lazy {
            val context = ContextUtil.app
            val packageName = context.packageName
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val pid = Process.myPid()
            // The main process name equals the package name, so stripping it leaves a blank string
            // and takeIf drops the suffix. A name like "pkg:push" is reduced to ":push" before
            // hashing.
            val processName = am?.runningAppProcesses?.firstOrNull { it.pid == pid }
                ?.processName?.replaceFirst(packageName, "")
                ?.takeIf { it.isNotBlank() }
            val name = buildString {
                append(DB_NAME_PREFIX)
                processName?.let { append("_${hashForFileName(it)}") }
                FCountInsider.DB_ID?.takeIf { it.isNotBlank() }?.let { append("_ID_${hashForFileName(it)}") }
            }
            if (Log.DEBUG >= Logger.logLevel) {
                // The stack is captured on the calling thread before launching, so the log tag
                // reflects the caller and not the IO coroutine.
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                    Log.d(tag, "$prefix: ${"Using db name of $name, version $DB_VERSION"}")
                }
            }
            name
        }

        val INSTANCE: DBHelper by lazy { DBHelper(ContextUtil.app) }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Config statements run before event statements, and each list runs in order, so a table
        // exists before its index.
        listOf(ConfigTable.CREATE_SQL_STATEMENTS, EventTable.CREATE_SQL_STATEMENTS).forEach { statements ->
            statements.forEach { db.execSQL(it) }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
