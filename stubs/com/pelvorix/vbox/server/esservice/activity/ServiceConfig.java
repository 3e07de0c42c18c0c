package com.pelvorix.vbox.server.esservice.activity;

/**
 * Engine stand-in: what the app hands VirtualCore.startup; the engine calls onServerStarted once
 * its server runs.
 */
public interface ServiceConfig {
    void onServerStarted();
}
