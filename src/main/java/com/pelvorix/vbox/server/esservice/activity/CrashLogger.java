/*
 * Captures crash reports per package and stores them as rotated text files on external storage.
 * recordCrash drops repeat crashes within a ten-second window and queues a request to a worker
 * HandlerThread that it starts on demand. On that thread saveCrashLog writes logcat and ps output
 * plus crash details into a temp file, then renames it into a per-package directory. The result
 * code goes to weakly held CrashListener objects. The worker shuts down five seconds after its
 * crash queue empties, and a thread started with the singleton accepts local-socket connections
 * and reads a value from peers the process service knows.
 */
package com.pelvorix.vbox.server.esservice.activity;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CrashLogger {
    /**
     * Result codes returned by saveCrashLog and passed to CrashListener.onCrash: zero is success,
     * and each negative value names the step that stopped the save.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_INVALID_APP = -1;
    public static final int RESULT_STORAGE_UNAVAILABLE = -2;
    public static final int RESULT_WRITE_FAILED = -3;
    public static final int RESULT_NO_LOG_FILE = -4;
    /**
     * Worker message codes: MSG_CRASH carries a CrashLogRequest in obj, and MSG_CLEAN has no
     * payload and ends the worker thread.
     */
    private static final int MSG_CRASH = 1;
    private static final int MSG_CLEAN = 2;
    private static final int MAX_LOG_FILES = 5;
    /**
     * Minimum gap in milliseconds between two saved logs for the same package, unless recordCrash
     * is called with syncTime set.
     */
    private static final int RECENT_LOG_WINDOW_MS = 10000;
    private static CrashLogger instance = null;
    private ProcessManagerService processService;
    private Context context;
    /**
     * workerThread and workerHandler are created together in recordCrash and cleared together by
     * MSG_CLEAN, both under the CrashLogger.class lock; null means no worker is running.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Time of the last successful save for each package, read by recordCrash for the ten-second
     * filter; it is a synchronized map because the worker writes it while callers read it.
     */
    private Map<String, Long> lastLogTimes;
    private CrashListenerThread listenerThread;
    /**
     * Weak references let an otherwise unreachable listener be collected; notifyListeners and
     * removeListener drop cleared references when they reach them.
     */
    private Set<WeakReference<CrashListener>> listeners;
    private Handler mainHandler;

    /**
     * Starts the socket listener thread at once, so the first getInstance call also starts
     * listening.
     */
    private CrashLogger(Context ctx) {
        this.context = ctx;
        this.lastLogTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        this.listenerThread = new CrashListenerThread();
        this.listeners = new HashSet();
        this.listenerThread.start();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazy singleton guarded by the class lock; it keeps the application context of the first
     * caller, and later calls ignore their argument.
     */
    public static synchronized CrashLogger getInstance(Context ctx) {
        if (instance == null) {
            instance = new CrashLogger(ctx.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns the per-package directory inside the app's external "log" files directory;
     * saveCrashLog creates it and keeps the rotated logs there.
     */
    public static File getLogFile(Context context, String packageName) {
        return new File(context.getExternalFilesDir("log"), packageName);
    }

    /**
     * Creates a file named ".applog" plus generated characters in the shared log directory, not in
     * a package directory, and returns null if creation fails, which saveCrashLog reports as
     * RESULT_NO_LOG_FILE.
     */
    public static File createTempLogFile(Context context) {
        try {
            return File.createTempFile(".applog", "",
                    context.getExternalFilesDir("log"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setProcessService(ProcessManagerService service) {
        this.processService = service;
    }

    /**
     * Removes every entry whose referent is this listener, compared by identity, and every entry
     * whose referent was cleared; the inner loop skips live entries that belong to other
     * listeners.
     */
    public void removeListener(CrashListener listener) {
        if (listener != null) {
            synchronized (this.listeners) {
                Iterator<WeakReference<CrashListener>> iter = this.listeners.iterator();

                while (true) {
                    CrashListener tempListener;
                    do {
                        if (!iter.hasNext()) {
                            return;
                        }

                        tempListener = iter.next().get();
                    } while (tempListener != null && tempListener != listener);

                    iter.remove();
                }
            }
        }
    }

    /**
     * Calls onCrash on the calling thread while holding the listeners lock: that is the worker
     * thread for save results, or the recordCrash caller for an empty package name.
     */
    private void notifyListeners(final String packageName, final int ret) {
        if (this.listeners.size() > 0) {
            synchronized (this.listeners) {
                Iterator<WeakReference<CrashListener>> iter = this.listeners.iterator();

                while (true) {
                    while (iter.hasNext()) {
                        final CrashListener listener = iter.next().get();
                        if (listener != null) {
                            listener.onCrash(packageName, ret);
                        } else {
                            iter.remove();
                        }
                    }

                    return;
                }
            }
        }
    }

    /**
     * Runs on the worker thread and returns one RESULT_* code. The report is built in a temp file
     * and renamed into the package directory only at the end, and on failure the temp file is
     * deleted, so no partial file joins the rotated logs.
     */
    private int saveCrashLog(CrashLogRequest request) {
        if (TextUtils.isEmpty(request.packageName)) {
            return RESULT_INVALID_APP;
        } else if (!Environment.getExternalStorageState().equals("mounted")) {
            return RESULT_STORAGE_UNAVAILABLE;
        } else {
            File logDir = getLogFile(this.context, request.packageName);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            File esLog = createTempLogFile(this.context);
            if (esLog != null && esLog.exists()) {
                boolean success = true;
                PrintWriter out = null;

                try {
                    // The crash time written below is taken here, before the optional sleep, so it
                    // marks when the request was handled, not when logcat was read.
                    long ts = System.currentTimeMillis();
                    // The sleep blocks the single worker thread, so queued requests for other
                    // packages wait behind it.
                    if (request.delayMillis > 0) {
                        Thread.sleep(request.delayMillis);
                    }

                    // Dumps the last 1000 lines of the main log buffer in threadtime format into
                    // the temp file, and waits for logcat to exit before the file is reopened for
                    // appending.
                    Runtime.getRuntime().exec("logcat -v threadtime -d -b main -t 1000" + " -f " + esLog.getAbsolutePath()).waitFor();
                    OutputStream os = new FileOutputStream(esLog, true);
                    out = new PrintWriter(new OutputStreamWriter(os));
                    out.write("\n\n--------process info start-------\n");

                    // A failure to run or read ps is logged and swallowed, and the finally block
                    // still writes the end marker, so the section stays closed and the save goes
                    // on.
                    try {
                        Process p = Runtime.getRuntime().exec("ps");
                        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

                        String line;
                        while ((line = in.readLine()) != null) {
                            out.write(line);
                            out.write("\n");
                        }

                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        out.write("--------process info end-------\n");
                    }

                    out.write("\n\n--------crash info start-------\n");
                    out.write("crash app=" + request.packageName + "\n");
                    out.write("crash app versionName=" + VersionUtils.getVersionName(this.context, request.packageName) + "\n");
                    out.write("app extern versionName= " + VersionUtils.getExternalVersionName(request.packageName) + "\n");
                    // The model and SDK lines are written only when ClientUtils reports a model.
                    if (ClientUtils.getModel() != null) {
                        out.write("phone model=" + ClientUtils.getModel() + "\n");
                        out.write("phone sdk=" + Build.VERSION.SDK_INT + "\n");
                    }

                    out.write("sourceDir= " + request.sourceDir + "\n");
                    // new File throws NullPointerException for a null sourceDir; the Throwable
                    // catch turns that into RESULT_WRITE_FAILED.
                    out.write("sourceDir exist = " + new File(request.sourceDir).exists() + "\n");
                    out.write("crash time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ts)) + "\n");
                    if (request.stackTrace != null) {
                        out.append(request.stackTrace);
                    }

                    out.write("--------crash info end-------\n");
                    // recordCrash sets info to an empty string, so its requests get the info
                    // markers with nothing between them; only a null info skips this section.
                    if (request.info != null) {
                        out.write("\n--------info-------\n");
                        out.write(request.info);
                        out.write("--------info end-------\n");
                    }

                    out.flush();
                    out.close();
                    os.close();
                    // Rotation: when the package directory already holds five or more entries, the
                    // one with the smallest name is deleted. Names are log_ plus a zero-padded
                    // timestamp, so the smallest name is the oldest log. With five files present,
                    // one is removed and the new one brings the count back to five.
                    File oldFile = null;
                    File[] fs = logDir.listFiles();
                    if (fs != null && fs.length >= 5) {
                        int i = 0;

                        for (int len = fs.length; i < len; ++i) {
                            File f = fs[i];
                            if (oldFile == null || oldFile.getName().compareTo(f.getName()) > 0) {
                                oldFile = f;
                            }
                        }

                        if (oldFile != null) {
                            oldFile.delete();
                        }
                    }

                    // The target name uses the current time, after logcat and ps have finished, so
                    // it can be later than the crash time written inside.
                    oldFile = new File(logDir, "log_" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(new Date()));
                    if (!oldFile.exists()) {
                        oldFile.createNewFile();
                    }

                    esLog.renameTo(oldFile);
                    // Reached only when every step above succeeded, so a failed save does not
                    // start the ten-second filter.
                    this.lastLogTimes.put(request.packageName, System.currentTimeMillis());
                } catch (Throwable e) {
                    e.printStackTrace();
                    success = false;
                } finally {
                    // Closes the writer on the failure path too; on success it was already closed
                    // above.
                    if (out != null) {
                        out.close();
                    }
                }

                if (!success) {
                    esLog.delete();
                    return RESULT_WRITE_FAILED;
                } else {
                    return RESULT_SUCCESS;
                }
            } else {
                return RESULT_NO_LOG_FILE;
            }
        }
    }

    public void recordCrash(int type, String packageName, String sourceDir, String stackTrace, int delayMillis, boolean forced) {
        this.recordCrash(type, packageName, sourceDir, stackTrace, delayMillis, forced, false);
    }

    /**
     * syncTime bypasses the ten-second filter. Example: if a save was recorded at time T, a crash
     * at T+4000 ms is only logged and dropped, while one at T+12000 ms is queued.
     */
    public void recordCrash(int type, String packageName, String sourceDir, String stackTrace, int delayMillis, boolean forced, boolean syncTime) {
        if (TextUtils.isEmpty(packageName)) {
            // An empty or null package is reported to listeners at once on this thread, without
            // touching the worker.
            this.notifyListeners(packageName, RESULT_INVALID_APP);
        } else {
            Long lastTime = this.lastLogTimes.get(packageName);
            if (syncTime || lastTime == null || System.currentTimeMillis() - lastTime >= RECENT_LOG_WINDOW_MS) {
                // Uses the same lock as the MSG_CLEAN branch, so the worker cannot be quit and
                // nulled between the null check and sendMessage.
                synchronized (CrashLogger.class) {
                    if (this.workerThread == null) {
                        this.workerThread = new HandlerThread("crashthread");
                        this.workerThread.start();
                        this.workerHandler = new CrashHandler(this.workerThread.getLooper());
                    }

                    // Cancels a pending shutdown so the worker stays alive for the request posted
                    // next.
                    this.workerHandler.removeMessages(MSG_CLEAN);
                    Message msg = Message.obtain();
                    CrashLogRequest request = new CrashLogRequest();
                    request.type = type;
                    request.delayMillis = delayMillis;
                    request.packageName = packageName;
                    request.sourceDir = sourceDir;
                    request.stackTrace = stackTrace;
                    request.info = "";
                    request.forced = forced;
                    msg.what = MSG_CRASH;
                    msg.obj = request;
                    this.workerHandler.sendMessage(msg);
                }
            } else {
                EsLog.i("collection logs in CRASH_TIME_INTEVAL %s", packageName);
            }
        }

    }

    /**
     * Receives the package name and a RESULT_* code after each save attempt, or RESULT_INVALID_APP
     * at once for an empty package name.
     */
    public interface CrashListener {
        void onCrash(String packageName, int result);
    }

    /**
     * Listener that does nothing, for places where a CrashListener instance is required.
     */
    public static class NoOpCrashListener implements CrashListener {
        @Override
        public void onCrash(String packageName, int ret) {

        }
    }

    /**
     * Runs on the worker looper, which handles messages one at a time in queue order, so saves
     * never overlap.
     */
    private class CrashHandler extends Handler {
        public CrashHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CRASH:
                    CrashLogger.this.notifyListeners(((CrashLogRequest) msg.obj).packageName,
                            CrashLogger.this.saveCrashLog((CrashLogRequest) msg.obj));
                    // Schedules shutdown five seconds after the last queued crash is handled; a
                    // recordCrash call within that time removes this MSG_CLEAN.
                    if (!this.hasMessages(MSG_CRASH)) {
                        this.removeMessages(MSG_CLEAN);
                        this.sendEmptyMessageDelayed(MSG_CLEAN, 5000L);
                    }
                    break;
                case MSG_CLEAN:
                    // Shut the worker thread down once no crash is pending
                    synchronized (CrashLogger.class) {
                        // Rechecked under the class lock because removeMessages in recordCrash
                        // cannot reach a MSG_CLEAN that is already being handled; if a crash was
                        // queued meanwhile, the worker stays.
                        if (!this.hasMessages(MSG_CRASH)) {
                            this.removeMessages(MSG_CLEAN);
                            // quit drops any messages still queued, and the fields are nulled so
                            // the next recordCrash builds a new thread and handler.
                            CrashLogger.this.workerThread.quit();
                            CrashLogger.this.workerThread = null;
                            CrashLogger.this.workerHandler = null;
                        }
                    }
            }

        }
    }

    /**
     * One crash to record, built by recordCrash and read by saveCrashLog on the worker thread.
     */
    private class CrashLogRequest {
        public int type;
        public int delayMillis = 0;
        public String packageName;
        public String sourceDir;
        public String stackTrace;
        public String info;
        public boolean forced;

        private CrashLogRequest() {
        }
    }

    /**
     * Accepts connections one at a time on an abstract-namespace local socket and closes each one
     * after handling it.
     */
    public class CrashListenerThread extends Thread {
        private boolean running = true;
        private LocalServerSocket serverSocket;

        public CrashListenerThread() {
            this.setName("es_crashListener");
        }

        /**
         * Only clears the flag; the loop checks it between connections, so a thread blocked in
         * accept waits until the next client connects.
         */
        public void stopListening() {
            this.running = false;
        }

        @Override
        public void run() {
            super.run();

            try {
                // If binding fails, running is cleared, so the accept loop is skipped and the
                // thread ends.
                this.serverSocket = new LocalServerSocket("local_debuggerd");
            } catch (IOException e) {
                e.printStackTrace();
                this.running = false;
            }

            while (this.running) {
                LocalSocket socket = null;

                try {
                    socket = this.serverSocket.accept();
                    System.out.println("PSMITH accept crash");
                    // The peer pid comes from the socket's kernel-supplied credentials.
                    // processService must be set through setProcessService before a client
                    // connects, or findProcess throws and the exception is caught below; peers
                    // with unknown pids are closed without a read.
                    int pid = socket.getPeerCredentials().getPid();
                    // Read the 4-byte value sent by a known client process
                    if (CrashLogger.this.processService.findProcess(pid) != null) {
                        byte[] bytes = new byte[4];
                        socket.getInputStream().read(bytes);
                        ByteBuffer buffer = ByteBuffer.wrap(bytes);
                        // The bytes are decoded as one int in the device's native byte order; a
                        // short read leaves the remaining bytes zero.
                        buffer.order(ByteOrder.nativeOrder());
                        buffer.getInt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The server socket is closed only after the loop exits.
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
