package com.pelvorix.vbox.main.util;

import com.pelvorix.vbox.main.ESApplication;
import com.bellevo.ui.inf.LibAppPluginOps;

/**
 * Takes the engine server's start: the engine mode it reports (1 = on) becomes the engine switch
 * that the launch and install paths read (LibAppPluginOps.engineEnabled).
 */
public class ServerStartHelper {
    private static final ServerStartHelper instance = new ServerStartHelper();

    public static ServerStartHelper getInstance() {
        return instance;
    }

    public void handleServerStarted(ESApplication app, int engineMode) {
        LibAppPluginOps.setEngineEnabled(engineMode == 1);
    }
}
