package com.pelvorix.vbox.server.esservice.activity;

/**
 * Engine stand-in: the engine server's records of the processes it runs clones in. The stand-in
 * runs no clone's process, so no pid is one of them.
 */
public class ProcessManagerService {
    private static final ProcessManagerService sService = new ProcessManagerService();

    public static ProcessManagerService get() {
        return sService;
    }

    public Object findProcess(int pid) {
        return null;
    }

    /**
     * Ends the clone's process with this pid; there is none here.
     */
    public void handleStop(int pid) {
    }
}
