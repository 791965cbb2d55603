// Stand-in for the MuMu store app (com.obbedex.store) and its content provider
// content://com.obbedex.store.login.provider/login, through which MuMu apps share their logged-in
// accounts (columns user_id, mobile, timestamp, platform_token (DES hex, as ShareLoginManager writes
// it), game_user_id). That app is not installed here: the host registers this class under the
// authority (Robolectric.setupContentProvider) to stand for it. It keeps its rows in memory and answers
// the selection "user_id = ?" the SDK uses; every other selection means all rows.
package com.obbedex.store.login;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginProvider extends ContentProvider {
    public static final String AUTHORITY = "com.obbedex.store.login.provider";
    static final String[] COLUMNS = {"user_id", "mobile", "timestamp", "platform_token", "game_user_id"};

    /** the shared accounts, one ContentValues per row */
    public static final List<ContentValues> rows = new ArrayList<>();

    /** one account another MuMu app shares; platformToken as that app stores it (encrypted) */
    public static synchronized void share(int userId, String mobile, String platformToken) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("mobile", mobile);
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        values.put("platform_token", platformToken);
        rows.add(values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || args == null || args.length == 0 || !selection.trim().startsWith("user_id")) {
            return true;
        }
        return String.valueOf(row.get("user_id")).equals(args[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (LoginProvider.class) {
            for (ContentValues row : rows) {
                if (matches(row, selection, selectionArgs)) {
                    Object[] values = new Object[COLUMNS.length];
                    for (int i = 0; i < COLUMNS.length; i++) {
                        values[i] = row.get(COLUMNS[i]);
                    }
                    cursor.addRow(values);
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/login";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (LoginProvider.class) {
            delete(uri, "user_id = ?", new String[]{String.valueOf(values.get("user_id"))});
            rows.add(new ContentValues(values));
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        synchronized (LoginProvider.class) {
            for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
                if (matches(it.next(), selection, selectionArgs)) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        synchronized (LoginProvider.class) {
            for (ContentValues row : rows) {
                if (matches(row, selection, selectionArgs)) {
                    row.putAll(values);
                    count++;
                }
            }
        }
        return count;
    }
}
