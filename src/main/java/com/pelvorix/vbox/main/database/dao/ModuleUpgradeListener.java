package com.pelvorix.vbox.main.database.dao;

/**
 * Told when a table's database is opened with a newer version than the one on disk.
 */
public interface ModuleUpgradeListener<T> {
    void onUpgrade(ModuleQuery<T> query, int oldVersion, int newVersion);
}
