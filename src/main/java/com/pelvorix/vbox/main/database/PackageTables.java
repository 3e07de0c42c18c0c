/*
 * Keeps three SQLite tables in VB.db that share one layout: recommended-app packages tagged as
 * frequent or other, and two lists of login packages tagged facebook or gp. VbDatabaseHelper calls
 * the create, drop and login-table methods from its create and upgrade hooks. The save and query
 * methods each build their own helper, open the database and close it before returning. Each save
 * method writes a whole list under a version number and replaces the table's contents, and the
 * query methods read rows back filtered by the type tag.
 */
package com.pelvorix.vbox.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackageTables {
    /**
     * Type tags stored in packageType; these two go into the facebook and gp login tables, and
     * callers can pass them to the login queries.
     */
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_GP = "gp";
    private static final String TABLE_REC_APP_PKG = "rec_app_pkg";
    private static final String TABLE_FB_LOGIN = "fblogin";
    private static final String TABLE_GP_LOGIN = "gplogin";
    private static final String COLUMN_PACKAGE_NAME = "packageName";
    private static final String COLUMN_PACKAGE_TYPE = "packageType";
    private static final String COLUMN_VERSION = "version";
    private static final String LIST_SEPARATOR = ",";
    /**
     * All three tables use the same four columns: _id is an INTEGER PRIMARY KEY, so SQLite fills
     * it as the row id, followed by the package name, its type tag and the version the list was
     * saved under.
     */
    private static final String CREATE_REC_APP_PKG_SQL = "CREATE TABLE if not exists " + TABLE_REC_APP_PKG + "" +
            " (_id INTEGER PRIMARY KEY," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_PACKAGE_TYPE + " TEXT," +
            COLUMN_VERSION + " INTEGER )";
    private static final String CREATE_FB_LOGIN_SQL = "CREATE TABLE if not exists " + TABLE_FB_LOGIN + "" +
            " (_id INTEGER PRIMARY KEY," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_PACKAGE_TYPE + " TEXT," +
            COLUMN_VERSION + " INTEGER )";
    private static final String CREATE_GP_LOGIN_SQL = "CREATE TABLE if not exists " + TABLE_GP_LOGIN + "" +
            " (_id INTEGER PRIMARY KEY," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_PACKAGE_TYPE + " TEXT," +
            COLUMN_VERSION + " INTEGER )";
    private static final String DROP_REC_APP_PKG_SQL = "DROP TABLE IF EXISTS " + TABLE_REC_APP_PKG;
    private static final String DROP_FB_LOGIN_SQL = "DROP TABLE IF EXISTS " + TABLE_FB_LOGIN;
    private static final String DROP_GP_LOGIN_SQL = "DROP TABLE IF EXISTS " + TABLE_GP_LOGIN;
    /**
     * Tags for the two lists saved into rec_app_pkg; queryPackageNamesByType and loadOrderedMap
     * select rows by these values.
     */
    private static final String TYPE_FREQ = "freq";
    private static final String TYPE_OTHER = "other";

    /**
     * Each table is dropped before it is created. Because the create statements use "if not
     * exists", an old table left in place would keep its old columns and rows.
     */
    public static void createTables(SQLiteDatabase db) {
        execSql(db, DROP_REC_APP_PKG_SQL);
        execStatement(db, CREATE_REC_APP_PKG_SQL);
        execSql(db, DROP_FB_LOGIN_SQL);
        execStatement(db, CREATE_FB_LOGIN_SQL);
        execSql(db, DROP_GP_LOGIN_SQL);
        execStatement(db, CREATE_GP_LOGIN_SQL);
    }

    /**
     * Makes the two login tables again, empty, as the upgrade from version 2 needs after it drops
     * them.
     */
    public static void createLoginTables(SQLiteDatabase db) {
        execStatement(db, CREATE_FB_LOGIN_SQL);
        execStatement(db, CREATE_GP_LOGIN_SQL);
    }

    /**
     * Reports whether a table has a given column. It returns false both when the column is absent
     * and when the query throws, for example because the table does not exist.
     */
    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still gives the cursor the table's column names, which
            // is all getColumnIndex needs.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            return cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            EsLog.e("db", "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    public static void dropTables(SQLiteDatabase db) {
        execSql(db, DROP_REC_APP_PKG_SQL);
        execSql(db, DROP_FB_LOGIN_SQL);
        execSql(db, DROP_GP_LOGIN_SQL);
    }

    /**
     * Both helpers pass the statement straight to execSQL; the two names only separate drops from
     * creates at the call sites.
     */
    private static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    private static void execStatement(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /**
     * Replaces the gp login list unless rows saved under this exact version are already there. For
     * example, if the table holds rows with version 5, calling with 5 writes nothing, while
     * calling with 4 or 6 rebuilds the table with the new names at that version. A null or empty
     * list still rebuilds the table, leaving it empty.
     */
    public static void saveGpLoginPackages(Context context, List<String> packageNames, int version) {
        String[] columns = {"_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        VbDatabaseHelper mDatabaseHelper = new VbDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        boolean needSave = true;
        // The filter is an equality on version, so any returned row already has curVersion equal
        // to version and the comparison below then skips the save.
        Cursor c = db.query(TABLE_GP_LOGIN, columns, COLUMN_VERSION + " = ?", new String[]{"" + version}, null, null, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            int curVersion = c.getInt(c.getColumnIndex(COLUMN_VERSION));
            if (curVersion >= version) {
                needSave = false;
            }
        }
        if (c != null) {
            c.close();
        }
        if (needSave) {
            // Dropping and recreating the table runs outside the transaction and clears the old
            // rows, so _id values start again for the new list.
            execSql(db, DROP_GP_LOGIN_SQL);
            execStatement(db, CREATE_GP_LOGIN_SQL);
            // The inserts are grouped in one transaction, so the list is committed together when
            // setTransactionSuccessful and endTransaction run.
            db.beginTransaction();
            String gpLoginPackage;
            if (packageNames != null && packageNames.size() > 0) {
                for (String packageName : packageNames) {
                    gpLoginPackage = packageName;
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PACKAGE_NAME, gpLoginPackage);
                    values.put(COLUMN_PACKAGE_TYPE, TYPE_GP);
                    values.put(COLUMN_VERSION, version);
                    db.insert(TABLE_GP_LOGIN, null, values);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        db.close();

    }

    /**
     * Works like saveGpLoginPackages, but writes two lists into rec_app_pkg under one version,
     * tagging each name as freq or other.
     */
    public static void saveRecAppPackages(Context context, List<String> freqApps, List<String> otherApps, int version) {
        String[] columns = {"_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        VbDatabaseHelper mDatabaseHelper = new VbDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        boolean needSave = true;
        Cursor c = db.query(TABLE_REC_APP_PKG, columns, COLUMN_VERSION + " = ?", new String[]{"" + version}, null, null, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            int curVersion = c.getInt(c.getColumnIndex(COLUMN_VERSION));
            if (curVersion >= version) {
                needSave = false;
            }
        }
        if (c != null) {
            c.close();
        }
        if (needSave) {
            execSql(db, DROP_REC_APP_PKG_SQL);
            execStatement(db, CREATE_REC_APP_PKG_SQL);
            db.beginTransaction();
            String bean;
            // Frequent apps are inserted before the other apps, so in the rebuilt table they get
            // the lower _id values that loadOrderedMap sorts by.
            if (freqApps != null && freqApps.size() > 0) {
                for (String freqApp : freqApps) {
                    bean = freqApp;
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PACKAGE_NAME, bean);
                    values.put(COLUMN_PACKAGE_TYPE, TYPE_FREQ);
                    values.put(COLUMN_VERSION, version);
                    db.insert(TABLE_REC_APP_PKG, null, values);
                }
            }
            if (otherApps != null && otherApps.size() > 0) {
                for (String otherApp : otherApps) {
                    bean = otherApp;
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PACKAGE_NAME, bean);
                    values.put(COLUMN_PACKAGE_TYPE, TYPE_OTHER);
                    values.put(COLUMN_VERSION, version);
                    db.insert(TABLE_REC_APP_PKG, null, values);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Same version check and rebuild as saveGpLoginPackages, applied to the fblogin table with the
     * facebook tag.
     */
    public static void saveFbLoginPackages(Context context, List<String> packageNames, int version) {
        String[] columns = {"_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        VbDatabaseHelper mDatabaseHelper = new VbDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        boolean needSave = true;
        Cursor c = db.query(TABLE_FB_LOGIN, columns, COLUMN_VERSION + " = ?", new String[]{"" + version}, null, null, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            int curVersion = c.getInt(c.getColumnIndex(COLUMN_VERSION));
            if (curVersion >= version) {
                needSave = false;
            }
        }
        if (c != null) {
            c.close();
        }
        if (needSave) {
            execSql(db, DROP_FB_LOGIN_SQL);
            execStatement(db, CREATE_FB_LOGIN_SQL);
            db.beginTransaction();
            String fbLoginPackage;
            if (packageNames != null && packageNames.size() > 0) {
                for (String packageName : packageNames) {
                    fbLoginPackage = packageName;
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PACKAGE_NAME, fbLoginPackage);
                    values.put(COLUMN_PACKAGE_TYPE, TYPE_FACEBOOK);
                    values.put(COLUMN_VERSION, version);
                    db.insert(TABLE_FB_LOGIN, null, values);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Reads rec_app_pkg rows with the given tag into a map from each package name to itself. The
     * map works as an ordered set, so a name saved twice appears once.
     */
    public static Map<String, String> queryPackageNamesByType(Context mContext, String packageType) {
        String[] columns = {"_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        VbDatabaseHelper mDatabaseHelper = new VbDatabaseHelper(mContext);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_REC_APP_PKG, columns, "packageType =?", new String[]{"" + packageType}, null, null, null);
        Map<String, String> result = new LinkedHashMap<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                    result.put(packageName, packageName);
                }
            }
        } catch (Exception e) {
            // A failure while reading is printed and not rethrown, so the caller gets the entries
            // read before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return result;
    }

    /**
     * The packages of one type in the recommended-apps table in the order they were saved, each
     * mapped to its row id.
     */
    public static LinkedHashMap<String, Integer> loadOrderedMap(Context context, String packageType) {
        SQLiteDatabase db = new VbDatabaseHelper(context).getReadableDatabase();
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        // Sorting by _id gives the order of insertion into the rebuilt table. The projection puts
        // _id at index 0 and the name at index 1, matching the getInt and getString calls below.
        Cursor cursor = db.query(TABLE_REC_APP_PKG, new String[]{"_id", COLUMN_PACKAGE_NAME},
                COLUMN_PACKAGE_TYPE + " =?", new String[]{packageType}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // A repeated name keeps its first position but takes the later id. For example,
                // rows (1, "a"), (2, "b"), (3, "a") give {a=3, b=2}.
                result.put(cursor.getString(1), cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return result;
    }

    /**
     * Returns every name in fblogin with the given tag as a list, keeping duplicates. The table is
     * created first if hasColumn cannot find its name column.
     */
    public static List<String> queryFbLoginPackages(Context context, String packageType) {
        String[] columns = {"_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        VbDatabaseHelper mDatabaseHelper = new VbDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // Recreates the table when it is missing, so the query below does not fail.
        boolean needCreateTable = !hasColumn(db, TABLE_FB_LOGIN, COLUMN_PACKAGE_NAME);
        if (needCreateTable) {
            execStatement(db, CREATE_FB_LOGIN_SQL);
        }
        List<String> result = new ArrayList<>();
        Cursor cursor = db.query(TABLE_FB_LOGIN, columns, "packageType =?", new String[]{"" + packageType}, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                    result.add(packageName);
                }
            }
        } catch (Exception e) {
            // As in queryPackageNamesByType, read errors are printed and the names gathered so far
            // are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return result;
    }

    /**
     * Same as queryFbLoginPackages, reading the gplogin table instead.
     */
    public static List<String> queryGpLoginPackages(Context context, String packageType) {
        String[] columns = {"_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION};
        VbDatabaseHelper mDatabaseHelper = new VbDatabaseHelper(context);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        boolean needCreateTable = !hasColumn(db, TABLE_GP_LOGIN, COLUMN_PACKAGE_NAME);
        if (needCreateTable) {
            execStatement(db, CREATE_GP_LOGIN_SQL);
        }
        List<String> result = new ArrayList<>();
        Cursor cursor = db.query(TABLE_GP_LOGIN, columns, "packageType =?", new String[]{"" + packageType}, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
                    result.add(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return result;
    }
}
