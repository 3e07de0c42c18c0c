package com.pelvorix.vbox.main.data.model;

/**
 * A row of a table that DatabaseManager opens; id is its key, set when the row is inserted.
 */
public class BaseModel {
    public long id;
}
