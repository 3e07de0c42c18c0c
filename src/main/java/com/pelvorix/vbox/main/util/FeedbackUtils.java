/*
 * Builds a feedback message from page titles, an error text and Google Play services version data,
 * then hands it with the app name and version to ReportService.feedBack. The nested
 * FeedbackDatabase is a lazily created singleton over a SQLite table with one row per feedback
 * (app name, version, message), offering insert, read-all and delete-by-id; the send path shown
 * here does not go through it.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.TitleInfo;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class FeedbackUtils {

  /**
   * Returns silently for a null context. Example: titles "A" and "B" with errMsg "boom" give "A;B;
   * boom", followed by a newline and the gms version line. Exceptions from sendReport propagate to
   * the caller.
   */
  public static void sendFeedback(Context context, List<TitleInfo> titles, String errMsg)
          throws Exception {
    if (context == null) return;
    String content = "";
    // Null or empty titles add nothing, so the message may start directly with the error text or
    // the version line.
    if (titles != null && titles.size() != 0) {
      for (TitleInfo titleInfo : titles) {
        content += titleInfo.getTitle() + ";";
      }
    }

    if (!TextUtils.isEmpty(errMsg)) {
      content += "   " + errMsg;
    }
    final String appName = context.getResources().getString(R.string.app_name);
    final String appVersion = ClientUtils.getVersionName(context);
    // Appends the version code and version name that PackageUtils reports for
    // com.google.android.gms.
    content += "\ngmsv:" + PackageUtils.getVersionCode("com.google.android.gms") + " n:" + PackageUtils.getVersionName("com.google.android.gms");
    sendReport(context, appName, appVersion, content);
  }

  public static void sendReport(final Context context, final String appName,
                                 final String appVersion, final String message) throws Exception {
    ReportService.feedBack(appName, appVersion, message);
  }


  /**
   * One table row; the fields are filled by queryAll in column order.
   */
  static class FeedbackRecord {
    int id;
    String appName;
    String appVersion;
    String message;
  }

  /**
   * Wraps a FeedbackDbHelper for the table named by TABLE_NAME inside the database file DB_NAME,
   * and swallows SQLiteException in every operation.
   */
  static class FeedbackDatabase {

    public static final String TABLE_NAME = "Easy";
    public static final String DB_NAME = "details";
    public static final int DB_VERSION = 1;
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " app_name TEXT"
            + ", app_version TEXT"
            + ", message TEXT"
            + " )";

    static class FeedbackDbHelper extends SQLiteOpenHelper {

      @Override
      public void onCreate(SQLiteDatabase db) {
        // Dropping first means onCreate always starts from a freshly built table.
        db.execSQL(DROP_TABLE_SQL);
        db.execSQL(CREATE_TABLE_SQL);
      }

      /**
       * Left empty, so a raised DB_VERSION keeps the existing table as it is.
       */
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }

      private FeedbackDbHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
      }
    }

    private static volatile FeedbackDatabase instance;
    private FeedbackDbHelper helper;

    private FeedbackDatabase() {
    }

    /**
     * Double-checked creation: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the application context serves as the lock object. The helper is bound
     * to the application context, so no activity context is retained.
     */
    public static FeedbackDatabase getInstance(Context context) {
      Context context2 = context.getApplicationContext();
      if (instance == null) {
        synchronized (context2) {
          if (instance == null) {
            FeedbackDatabase created = new FeedbackDatabase();
            created.helper = new FeedbackDbHelper(context2, DB_NAME, null, DB_VERSION);
            instance = created;
          }
        }
      }

      return instance;
    }

    public void insert(String appName, String appVersion, String message) {
      try {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns without inserting when no database is available; a SQLiteException leaves the
        // table unchanged with no signal to the caller.
        if (db == null) return;
        db.execSQL("INSERT INTO " + TABLE_NAME + " (app_name,app_version,message) values (?,?,?)",
                new Object[]{appName, appVersion, message});
      } catch (SQLiteException e) {
      }
    }

    /**
     * Returns null when no database can be opened, an empty list when the table has no rows, and
     * whatever rows were read before a SQLiteException. With a null projection, columns come back
     * in table order: _id, app_name, app_version, message, matching the indexes 0 to 3 below.
     */
    public ArrayList<FeedbackRecord> queryAll() {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      ArrayList<FeedbackRecord> feedbackList = null;
      try {
        db = helper.getReadableDatabase();
        if (db == null) return null;
        feedbackList = new ArrayList<FeedbackRecord>();
        cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
          FeedbackRecord fr = new FeedbackRecord();
          fr.id = cursor.getInt(0);
          fr.appName = cursor.getString(1);
          fr.appVersion = cursor.getString(2);
          fr.message = cursor.getString(3);
          feedbackList.add(fr);
        }
      } catch (SQLiteException e) {
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return feedbackList;
    }

    /**
     * Deletes at most one row because _id is the primary key; an unknown id deletes nothing.
     */
    public void deleteById(int id) {
      try {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) return;
        db.delete(TABLE_NAME, "_id = ?", new String[]{String.valueOf(id)});
      } catch (SQLiteException e) {
      }
    }

  }
}
