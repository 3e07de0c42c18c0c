package com.pelvorix.vbox.helper.utils;

/**
 * Engine stand-in: the engine's own background services, which the main screen starts. The
 * stand-in hosts no service of the engine, so there is nothing to start.
 */
public class ServiceController {
    private static final ServiceController INSTANCE = new ServiceController();

    public static ServiceController getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
