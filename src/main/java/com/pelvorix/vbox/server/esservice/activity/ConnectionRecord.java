/*
 * Pairs a client's IServiceConnection and bind flags with its target ServiceRecord; bound is left
 * for other code to set.
 */
package com.pelvorix.vbox.server.esservice.activity;

import android.app.IServiceConnection;

final class ConnectionRecord {
    final IServiceConnection connection;
    final int flags;
    final ServiceRecord service;
    boolean bound;

    ConnectionRecord(ServiceRecord _service, IServiceConnection _connection, int _flags
    ) {
        service = _service;
        connection = _connection;
        flags = _flags;
    }
}
