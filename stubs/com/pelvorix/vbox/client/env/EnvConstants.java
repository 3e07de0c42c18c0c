package com.pelvorix.vbox.client.env;

/**
 * Engine stand-in: the engine's process naming. A process that hosts a clone has a name ending in
 * VIRTUAL_PROCESS_SUFFIX.
 */
public class EnvConstants {
    public static final String VIRTUAL_PROCESS_SUFFIX = ":vbox";
}
