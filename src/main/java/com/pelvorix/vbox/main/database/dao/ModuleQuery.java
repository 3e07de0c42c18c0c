/*
 * Maps model objects to rows of one SQLite table by reflection. The constructor creates the table
 * if needed from the public @VipField fields. query, insert and update then move values between
 * those fields and the columns of the same name, with id kept in BaseModel. T must extend
 * BaseModel and have a public no-argument constructor.
 */
package com.pelvorix.vbox.main.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelvorix.vbox.main.data.annotation.VipField;
import com.pelvorix.vbox.main.data.model.BaseModel;
import com.pelvorix.vbox.main.db.exception.DBException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table as models: each @VipField field is a column of the same
 * name, and BaseModel.id is the row's key.
 */
public class ModuleQuery<T> {
    private final SQLiteDatabase db;
    private final String table;
    private final Class<T> type;

    public ModuleQuery(SQLiteDatabase db, String table, Class<T> type) {
        this.db = db;
        this.table = table;
        this.type = type;
        // A model with String name and int count gives "CREATE TABLE IF NOT EXISTS t (id INTEGER
        // PRIMARY KEY AUTOINCREMENT, name TEXT, count INTEGER)". Booleans and longs also become
        // INTEGER.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields()) {
            sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
    }

    private List<Field> fields() {
        List<Field> list = new ArrayList<>();
        // getFields returns public fields only, inherited ones included. id carries no @VipField,
        // so it is not listed a second time.
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(VipField.class)) {
                list.add(field);
            }
        }
        return list;
    }

    public List<T> getAll() throws DBException {
        return query(null);
    }

    /** The rows that the given SQL condition selects. */
    public List<T> query(String where) throws DBException {
        List<T> rows = new ArrayList<>();
        // A null condition selects every row, and rows come back ordered by id.
        try (Cursor cursor = db.query(table, null, where, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                ((BaseModel) row).id = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field field : fields()) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (field.getType() == String.class) {
                        field.set(row, cursor.getString(column));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(row, cursor.getInt(column) != 0);
                    } else if (field.getType() == long.class) {
                        field.setLong(row, cursor.getLong(column));
                    } else {
                        // Any field type other than String, boolean or long is read as an int.
                        field.setInt(row, cursor.getInt(column));
                    }
                }
                rows.add(row);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DBException(e);
        }
        return rows;
    }

    public long getCount() throws DBException {
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * The row's id is replaced with the new row id that insertOrThrow returns; insertOrThrow
     * throws on failure.
     */
    public void insert(T row) throws DBException {
        try {
            ((BaseModel) row).id = db.insertOrThrow(table, null, values(row));
        } catch (SQLException | IllegalAccessException e) {
            throw new DBException(e);
        }
    }

    public void update(T row) throws DBException {
        try {
            // Only the row whose id matches is changed. An id not in the table changes nothing and
            // throws nothing.
            db.update(table, values(row), "id = ?", new String[]{String.valueOf(((BaseModel) row).id)});
        } catch (SQLException | IllegalAccessException e) {
            throw new DBException(e);
        }
    }

    private ContentValues values(T row) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields()) {
            Object value = field.get(row);
            if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0 to match how query reads them back.
                value = (Boolean) value ? 1 : 0;
            }
            // Each value goes in as text, and null stays null. INTEGER columns convert numeric
            // text back to numbers under SQLite's type affinity.
            values.put(field.getName(), value == null ? null : value.toString());
        }
        return values;
    }
}
