/*
 * Keeps one client id in a SQLite table, encrypting it on write and decrypting it on read through
 * the helper's encrypt and decrypt. Saving clears the table before inserting, so each save leaves
 * one row.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ClientIdDao extends EncryptedDbHelper<StringPair> {
   public ClientIdDao(Context context) {
      super(context);
   }

   /**
    * IF NOT EXISTS makes repeated calls harmless; the autoincrement _id is never read here.
    */
   static void createTable(SQLiteDatabase database) {
      StringBuilder builder = new StringBuilder();
      builder.append("CREATE TABLE IF NOT EXISTS ");
      builder.append("MUMU_SDK_client_id");
      builder.append("(_id integer primary key autoincrement, ");
      builder.append("client_id");
      builder.append(" TEXT )");
      String sql = builder.toString();
      database.execSQL(sql);
   }

   public void saveClientId(String clientId) {
      SQLiteDatabase database = this.getReadableDb();
      // Clearing every row first makes getClientId, which reads only the first row, return the
      // latest save. A null clientId throws at getBytes after this delete, leaving the table
      // empty.
      database.delete("MUMU_SDK_client_id", (String)null, (String[])null);
      ContentValues values = new ContentValues();
      // Uses the platform default charset, matching new String in getClientId.
      values.put("client_id", this.encrypt(clientId.getBytes()));
      database.insert("MUMU_SDK_client_id", (String)null, values);
   }

   public void clearClientId() {
      this.getReadableDb().delete("MUMU_SDK_client_id", (String)null, (String[])null);
   }

   public String getClientId() {
      Cursor cursor = this.getReadableDb().query("MUMU_SDK_client_id", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
      if (cursor == null) {
         return null;
      }

      try {
         // An empty table yields null.
         if (!cursor.moveToNext()) {
            return null;
         }

         int columnIndex = cursor.getColumnIndex("client_id");
         if (columnIndex == -1) {
            return null;
         }

         byte[] bytes = this.decrypt(cursor.getBlob(columnIndex));
         if (bytes == null) {
            return null;
         }

         return new String(bytes);
      } finally {
         // Runs on every return path, so the cursor is always released.
         cursor.close();
      }
   }
}
