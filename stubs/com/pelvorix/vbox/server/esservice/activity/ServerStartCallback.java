package com.pelvorix.vbox.server.esservice.activity;

/**
 * Engine stand-in: the engine's other name for ServiceConfig.
 */
public interface ServerStartCallback extends ServiceConfig {
}
