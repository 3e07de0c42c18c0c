package com.pelvorix.vbox.main.db.exception;

/**
 * A database call that failed.
 */
public class DBException extends Exception {
    public DBException(Throwable cause) {
        super(cause);
    }
}
