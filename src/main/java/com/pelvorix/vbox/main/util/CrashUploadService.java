/*
 * Uploads the crash logs stored for each package listed under the "pendingCrashPkgs" preference,
 * gating each round on network type and on time since the "lastUploadCrashTime" preference. On
 * Wi-Fi a round runs once 30 minutes have passed; otherwise retryRunnable is posted on the shared
 * handler to restart the service when the window ends. On mobile data a round runs after one day;
 * otherwise a connectivity receiver is armed to restart the service once Wi-Fi appears. For each
 * package, uploadPackageCrash zips the log folder, checks the archive size, sends it through
 * TraceHelper.uploadFile and clears the folder on success; postData is a separate POST helper with
 * retries.
 */
package com.pelvorix.vbox.main.util;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.server.esservice.activity.CrashLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashUploadService extends IntentService {
    private static final String autoReportKey = "auto_report";
    private static final int BUFFER_SIZE = 16384;
    /**
     * Minimum gap between Wi-Fi rounds, also used for the retry delay: 10 minutes after the last
     * round, the retry is posted 20 minutes out.
     */
    public static final long UPLOAD_DELAY_MS = 30 * 60 * 1000;// 30分钟WiFi下可以上传crash
    /**
     * Minimum gap between rounds on mobile data (86,400,000 ms).
     */
    public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;// 一天可以上传一次
    /**
     * Log files of 204,800 bytes or more are left out of the archive.
     */
    private static final int MAX_FILE_SIZE = 200 * 1024;// 200KB
    /**
     * On any connection other than Wi-Fi, archives longer than 153,600 bytes are deleted instead
     * of sent.
     */
    public static final long MAX_UPLOAD_SIZE = 150 * 1024;//上传文件最大150kb
    /**
     * Shared by every instance and replaced by each constructor call, so retryRunnable runs on the
     * looper of the thread that built the latest instance.
     */
    private static volatile Handler mHandler;
    /**
     * Keeps networkReceiver registered at most once: registration flips it to true and the
     * receiver flips it back before unregistering.
     */
    private static volatile AtomicBoolean networkReceiverArmed = new AtomicBoolean(false);
    /**
     * Restarts the service through the application context, and does nothing until a handler
     * exists and the application instance is set.
     */
    private static Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if(mHandler == null || ESApplication.getInstance() == null) {
                return;
            }
            // Drops any other queued copies so a single restart results.
            mHandler.removeCallbacks(this);
            ESApplication.getInstance().startService(new Intent(ESApplication.getInstance(), CrashUploadService.class));
        }
    };

    public CrashUploadService() {
        super("CrashUpload");
        mHandler = new Handler();
    }

    public static String channel;

    /**
     * Ignores connectivity broadcasts until Wi-Fi is up; getAndSet lets only the first matching
     * broadcast unregister the receiver and start the service, even if several arrive together.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(DisplayUtils.isWifiConnected(context)) {
                if (networkReceiverArmed.getAndSet(false)) {
                    getApplicationContext().unregisterReceiver(networkReceiver);
                    Intent service = new Intent(context, CrashUploadService.class);
                    context.startService(service);
                }
            }
        }
    };

    /**
     * A package leaves the set when uploadPackageCrash returns true and stays for the next round
     * otherwise. The timestamp is written whenever the set was non-empty, even if every upload
     * failed, so the waiting window restarts.
     */
    private void uploadPendingCrashes() {
        Set<String> pendingPkgs = PrefsManager.getInstance().getStringSet("pendingCrashPkgs");
        // A missing or empty set returns without touching the timestamp, so the next intent can
        // try again at once.
        if (pendingPkgs == null || pendingPkgs.size() <= 0) {
            return;
        }
        Iterator<String> iterator = pendingPkgs.iterator();
        while (iterator.hasNext()) {
            String pkg = iterator.next();
            if (uploadPackageCrash(this, pkg)) {
                iterator.remove();
            }
        }
        PrefsManager.getInstance().putStringSet("pendingCrashPkgs", pendingPkgs);
        PrefsManager.getInstance().putLong("lastUploadCrashTime", System.currentTimeMillis());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            System.out.println("JLING upload service handle intent");
            long lastUploadTime = PrefsManager.getInstance().getLong("lastUploadCrashTime");
            // Clamped at zero so a stored time later than the current clock gives a zero gap
            // instead of a negative one.
            long sinceLastTime = Math.max(System.currentTimeMillis() - lastUploadTime, 0);
            if (DisplayUtils.isWifiConnected(this)) {
                if (sinceLastTime > UPLOAD_DELAY_MS) {// 一段时间去上传log
                    System.out.println("JLING wifi can process crash");
                    uploadPendingCrashes();
                } else {// 注册定时
                    System.out.println("JLING wifi post delay process crash");
                    // Removing first leaves one pending retry, whose delay is the rest of the
                    // window.
                    mHandler.removeCallbacks(retryRunnable);
                    mHandler.postDelayed(retryRunnable, UPLOAD_DELAY_MS - sinceLastTime);
                }
            } else if (DisplayUtils.isMobileConnected(this)) {// 流量
                // With neither Wi-Fi nor mobile connected, the intent does nothing.
                if(sinceLastTime > ONE_DAY_MS) {
                    uploadPendingCrashes();
                }else{
                    // The application context is used so the registration outlives this
                    // IntentService, which stops after the intent is handled.
                    if (!networkReceiverArmed.getAndSet(true)) {// 监听网络
                        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        getApplicationContext().registerReceiver(networkReceiver, filter);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the package needs no further work (empty folder or a successful upload)
     * and false to keep it pending.
     */
    private boolean uploadPackageCrash(Context context, String pkg) {
        // Called for its side effect of setting up the logger with the application context before
        // getLogFile is used.
        CrashLogger.getInstance(ESApplication.getInstance().getApplicationContext());
        File logsFolder = CrashLogger.getLogFile(context, pkg);

        String logsFolderPath = logsFolder.getPath();
        // list() gives null for a missing folder or a non-directory; both count as nothing to
        // upload.
        String[] fileList = new File(logsFolderPath).list();
        if (fileList == null || fileList.length == 0) {
            return true;
        }
        File file = zipCrashFiles(context, logsFolderPath, pkg);
        // A null archive (no file qualified, or zipping failed) keeps the package pending.
        if(file == null){
            return false;
        }
        byte[] content = readFileBytes(file);
        // On mobile data only small archives are uploaded
        if(!DisplayUtils.isWifiConnected(context) && content.length > MAX_UPLOAD_SIZE){
            file.delete();
            return false;
        }

        String ret = TraceHelper.uploadFile(file);
        // Any non-null response body counts as success, whatever its content.
        if (ret != null) {
            // Deletes every entry in the folder, including the archive just sent.
            deleteDirectoryFiles(logsFolderPath);
            return true;
        } else {
            // The archive is dropped on failure so the next round builds a fresh one from the
            // logs.
            file.delete();
            return false;
        }
    }

    /**
     * Returns the whole file as bytes, or null for a null file or when reading throws; the output
     * buffer is pre-sized to the file length.
     */
    public byte[] readFileBytes(File file) {
        if (file == null) {
            return null;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] result = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream((int) file.length());
            byte[] cache = new byte[BUFFER_SIZE];
            inputStream = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            int nRead = 0;
            while ((nRead = inputStream.read(cache)) != -1) {
                byteArrayOutputStream.write(cache, 0, nRead);

            }
            byteArrayOutputStream.flush();
            inputStream.close();
            result = byteArrayOutputStream.toByteArray();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds the archive inside the log folder itself and returns null when the folder is missing,
     * has no regular file under the size limit, or zipping throws.
     */
    public File zipCrashFiles(Context context, String logsFolderPath, String pkg) {
        File logFolder = new File(logsFolderPath);
        if (!logFolder.exists()) {
            return null;
        }
        File[] fileList = logFolder.listFiles();
        if (fileList == null || fileList.length == 0) {
            return null;
        }
        if(TextUtils.isEmpty(channel)){
            channel = ClientUtils.getVersionName(context);
        }
        // The name is package, channel and uptime joined with no separator, e.g. "com.a" + "1.2" +
        // 123456 gives "com.a1.2123456.zip".
        File file = new File(logFolder, pkg + channel + SystemClock.uptimeMillis() + ".zip");
        List<File> files = new ArrayList<>();
        for (File tempFile : fileList) {
            if(!tempFile.isFile()){
                continue;
            }
            if (tempFile.length() >= MAX_FILE_SIZE) {
                continue;
            }
            // Keeps the new archive's own path out of the input list.
            if(TextUtils.equals(file.getAbsolutePath(), tempFile.getAbsolutePath())){
                continue;
            }
            files.add(tempFile);
        }
        if(files.size() == 0){
            return null;
        }
        try {
            ZipUtils.zipFiles(files, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Deletes only the direct entries of the folder; results of delete are not checked.
     */
    public void deleteDirectoryFiles(String logsFolderPath) {
        File logFolder = new File(logsFolderPath);
        if (!logFolder.exists()) {
            return;
        }
        File[] fileList = logFolder.listFiles();
        if (fileList == null || fileList.length <= 0) {
            return;
        }

        for (File tempFile : fileList) {
            tempFile.delete();
        }
    }

    /**
     * Makes up to three POST attempts and returns the first response body read in full, or null
     * for an empty URL or when all three fail. Each failed attempt is followed by a 3-second
     * sleep, the last one included; a successful attempt leaves through break before the sleep.
     */
    public static byte[] postData(String url, byte[] buffer) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        int retryTimes = 3;
        byte[] respons = null;
        for (int i = 0; i < retryTimes; i++) {
            HttpURLConnection connection = null;
            try {
                URL urlEntity = new URL(url.trim());
                connection = (HttpURLConnection) urlEntity.openConnection();
                //支持HTTPS
                if(TextUtils.equals("https", urlEntity.getProtocol())){
                    connection.setRequestProperty("Accept","application/octet-stream");
                    connection.setRequestProperty("Content-Type","application/octet-stream");
                }else {
                    connection.setRequestProperty("Content-Type", "UTF-8");
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                // Connect timeout of 10 s and read timeout of 30 s per attempt.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(30 * 1000);
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(buffer);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                byte[] data = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream inputStream = connection.getInputStream();
                try {
                    int l;
                    while ((l = inputStream.read(data)) != -1) {
                        baos.write(data, 0, l);
                        baos.flush();
                    }
                } finally {
                    inputStream.close();
                }
                respons = baos.toByteArray();
                baos.close();
                break;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            SystemClock.sleep(3000);
        }
        return respons;
    }

}
