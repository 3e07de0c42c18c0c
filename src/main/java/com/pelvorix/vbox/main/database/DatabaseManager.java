/*
 * Keeps one manager per application context and one ModuleQuery per database file and table pair.
 * open creates or upgrades the file through SQLiteOpenHelper, which calls the listener when the
 * version rises. It then caches the query under "dbName/table".
 */
package com.pelvorix.vbox.main.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.vbox.main.database.dao.ModuleQuery;
import com.pelvorix.vbox.main.database.dao.ModuleUpgradeListener;
import com.pelvorix.vbox.main.db.exception.DBException;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's small model databases, one table of models each; a table opened again is the
 * one already open.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final Context context;
    private final Map<String, ModuleQuery<?>> opened = new HashMap<>();

    private DatabaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseManager get(Context context) {
        // A different application context replaces the manager, dropping the queries it had
        // opened.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> ModuleQuery<T> open(int version, String dbName, String table, Class<T> type,
                                                final ModuleUpgradeListener<T> listener) throws DBException {
        ModuleQuery<T> query = (ModuleQuery<T>) opened.get(dbName + "/" + table);
        if (query == null) {
            try {
                // getWritableDatabase runs onCreate for a new file, or onUpgrade when version
                // exceeds the one on disk. Either one gets a query over the same table.
                SQLiteDatabase db = new SQLiteOpenHelper(context, dbName, null, version) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        new ModuleQuery<>(db, table, type);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        listener.onUpgrade(new ModuleQuery<>(db, table, type), oldVersion, newVersion);
                    }
                }.getWritableDatabase();
                // Its CREATE TABLE IF NOT EXISTS also adds the table when the file already existed
                // for another table, where onCreate does not run.
                query = new ModuleQuery<>(db, table, type);
            } catch (SQLException e) {
                throw new DBException(e);
            }
            // A failed open throws before caching, so the next call tries again.
            opened.put(dbName + "/" + table, query);
        }
        return query;
    }
}
