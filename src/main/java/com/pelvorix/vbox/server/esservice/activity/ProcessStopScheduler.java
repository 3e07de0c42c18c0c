/*
 * Posts a stop for a process to the main looper at most once per pid, and the posted task asks
 * ProcessManagerService to stop it.
 */
package com.pelvorix.vbox.server.esservice.activity;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

public class ProcessStopScheduler {
    private ProcessManagerService processService;
    private Handler handler;
    private SparseBooleanArray scheduled;

    public ProcessStopScheduler(ProcessManagerService service) {
        this.processService = service;
        this.scheduled = new SparseBooleanArray();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void scheduleStop(int pid, String reason) {
        // get returns false for a pid never seen; once the pid is marked true, later calls for it
        // post nothing.
        if (!this.scheduled.get(pid)) {
            this.handler.post(new ProcessStopScheduler.StopTask(pid));
            this.scheduled.put(pid, true);
        }

    }

    private class StopTask implements Runnable {
        private int pid;

        public StopTask(int pid) {
            this.pid = pid;
        }

        @Override
        public void run() {
            // Uses the static ProcessManagerService.get(), not the service passed to the
            // constructor.
            ProcessManagerService.get().handleStop(pid);
        }
    }
}
