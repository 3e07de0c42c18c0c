package com.pelvorix.vbox.server.esservice.activity;

/**
 * Engine stand-in: the engine server's record of a clone's running service. The stand-in runs no
 * clone's service, so it keeps none.
 */
public class ServiceRecord {
}
