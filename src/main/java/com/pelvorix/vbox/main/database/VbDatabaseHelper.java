/*
 * Opens VB.db at schema version 3 and leaves table setup to PackageTables, building the tables on
 * first creation and rebuilding them on upgrade.
 */
package com.pelvorix.vbox.main.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.vbox.main.ESApplication;

public class VbDatabaseHelper extends SQLiteOpenHelper {
    public final static String DATABASE_NAME = "VB.db";
    public final static int DATABASE_VERSION = 3;

    public VbDatabaseHelper(Context context) {
        // Built on ESApplication.getInstance(), not on the passed context.
        super(ESApplication.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PackageTables.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from 1 rebuilds all tables; upgrading from 2 only empties the login tables and
        // keeps the rec_app_pkg rows.
        if (oldVersion == 1) {
            PackageTables.dropTables(db);
            onCreate(db);
        } else if (oldVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS " + "fblogin");
            db.execSQL("DROP TABLE IF EXISTS " + "gplogin");
            PackageTables.createLoginTables(db);
        }
    }
}
