/*
 * Queues crash and event reports from other code onto a background HandlerThread and holds static
 * upload helpers. sendCrash and sendDelayedEvent start this service with the text and a flag;
 * onStartCommand posts the work to traceHandler, which calls buildReportJson at once for
 * "flag_event" or a missing flag and ten minutes later for any other flag. buildReportJson puts
 * fixed version fields, the URL-encoded token read in onCreate and either the crash or the event
 * text into a JSON object. An intent with the alive action skips the queue and logs an alive event
 * at most once per day. uploadFile sends a file as multipart form data, postCrashReport posts JSON
 * with retries, and logEvent with its aliases passes events to the analytics tracker.
 */
package com.pelvorix.vbox.main.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.analytics.FirebaseTracker;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceHelper extends Service {

    /**
     * sendCrash and sendDelayedEvent address the service by package name plus this string, so it
     * has to equal this class's full name.
     */
    public static final String SERVICE_CLASS_NAME = "com.pelvorix.vbox.main.util.TraceHelper";
    private static final String LOG_ACTION = "log_action";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Read from preferences in onCreate, replaced by "" when empty, then URL-encoded.
     */
    private String authToken;
    /**
     * All report work from onStartCommand runs on this thread in posting order; onDestroy quits
     * it.
     */
    private HandlerThread traceThread;
    private Handler traceHandler;
    private static final String KEY_CRASH = "crash";
    private static final String KEY_EVENT = "event";
    private static final String KEY_FLAG = "flag";
    private static final String FLAG_EVENT = "flag_event";
    private static final String FLAG_EVENT_DELAY = "flag_event_delay";

    private static final String LOG_TAG_UPLOAD = "uploadFile";
    public static final String ACTION_ALARM_REPORT_ALIVE = "action_alarm_report_alive";

    private static boolean reportEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();

        traceThread = new HandlerThread("trace_thread");
        traceThread.start();
        // Created only after start(), since getLooper waits for the thread to have a looper.
        traceHandler = new PriorityHandler(traceThread.getLooper());
        authToken = PrefsManager.getInstance().readString("token");

        if (TextUtils.isEmpty(authToken)) {
            PrefsManager.getInstance().putString("token", authToken);
        }

        if (TextUtils.isEmpty(authToken)) {
            authToken = "";
        }

        try {
            // For example, a token holding "+" becomes "%2B"; if encoding throws, the unencoded
            // value is kept.
            authToken = URLEncoder.encode(authToken, CHARSET_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        // Quitting the looper discards queued messages, so delayed reports not yet run are lost.
        traceThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent != null) {
            // The alive check runs directly on the calling thread rather than through
            // traceHandler.
            if (ACTION_ALARM_REPORT_ALIVE.equals(intent.getAction())) {
                reportBackAlive();
                return super.onStartCommand(intent, flags, startId);
            }

            EsLog.e("posttttt", "" + intent.getAction());
            // The final intent is captured so its extras are read later on the trace thread.
            traceHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (intent.getStringExtra("flag") == null) {
                        buildReportJson(intent);
                        return;
                    }

                    // Any flag other than "flag_event", "flag_event_delay" included, goes through
                    // the ten-minute delay.
                    if (intent.getStringExtra("flag").equals("flag_event"))
                        buildReportJson(intent);
                    else {
                        postDelayedReport(intent);
                    }
                }
            });
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns at once with no network. Non-empty crash text wins over event text; when both are
     * empty it logs and returns. The version name and code are fixed literals, not read from the
     * package.
     */
    private void buildReportJson(Intent intent) {

        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }

        Bundle bundle = intent.getExtras();
        String crash = bundle.getString(KEY_CRASH, "");
        String event = bundle.getString(KEY_EVENT, "");
        String versionName = "1.0.0";
        String versionCode = String.valueOf(20015);

        JSONObject job = new JSONObject();
        try {
            job.put("versionName", versionName);
            job.put("versionCode", versionCode);
            job.put("token", authToken);

            if (!TextUtils.isEmpty(crash)) {
                job.put(KEY_CRASH, crash);
            } else if (!TextUtils.isEmpty(event)) {
                job.put(KEY_EVENT, event);
            } else {
                EsLog.e("posttttt", " crash:" + crash + " event:" + event);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service with the crash text and the immediate flag; any exception, such as one
     * from an unset application instance, is printed, not thrown.
     */
    public static void sendCrash(String crash) {
        try {
            Intent intent = new Intent(LOG_ACTION);
            String packageName = ESApplication.getInstance().getPackageName();
            intent.setClassName(packageName, SERVICE_CLASS_NAME);
            intent.putExtra(KEY_CRASH, crash);
            intent.putExtra(KEY_FLAG, FLAG_EVENT);
            ESApplication.getInstance().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like sendCrash, but the event flag routes the report through the ten-minute delay.
     */
    public static void sendDelayedEvent(String event) {
        try {
            Intent intent = new Intent(LOG_ACTION);
            String packageName = ESApplication.getInstance().getPackageName();
            intent.setClassName(packageName, SERVICE_CLASS_NAME);
            intent.putExtra(KEY_EVENT, event);
            intent.putExtra(KEY_FLAG, FLAG_EVENT_DELAY);
            ESApplication.getInstance().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 600,000 ms is ten minutes; the runnable runs on the trace thread.
     */
    private void postDelayedReport(final Intent intent) {
        traceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buildReportJson(intent);
            }
        }, 600000); // 10分钟之后上报
    }

    public static void logEvent(String event) {
        FirebaseTracker.getInstance().logEvent(event);
    }

    /**
     * trace and traceEvent only forward to logEvent, while traceCrash goes through the service
     * path in sendCrash.
     */
    public static void trace(String event) {
        logEvent(event);
    }

    public static void traceEvent(String event) {
        logEvent(event);
    }

    public static void traceCrash(String crash) {
        sendCrash(crash);
    }


    /**
     * Used both for encoding the token and for the report body bytes.
     */
    private static final String CHARSET_NAME = "utf-8";

    private static final int MAX_RETRIES = 3;
    private static final int TIMEOUT_MS = 10000;

    /**
     * Makes up to three attempts and returns the whole body only for HTTP 200, else null. A
     * non-200 status or an exception sleeps 5 seconds before the next try, after the last attempt
     * too.
     */
    public static String postCrashReport(String report) {
        String result = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        for (int i = 0; i < MAX_RETRIES; i++) {
            try {
                URL url = new URL("http://www.crashreport.example/crash/crash/reportCrash.do");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                wr.write(report.getBytes(CHARSET_NAME));
                wr.flush();
                wr.close();
                int statusCode = connection.getResponseCode();
                EsLog.d("posttttt", " statusCode:" + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    is = new BufferedInputStream(connection.getInputStream());
                    Scanner scanner = new Scanner(is, "UTF-8");
                    // The "\\A" delimiter makes next() return the whole stream as one token; an
                    // empty body throws, is caught, and is retried like any other failure.
                    result = scanner.useDelimiter("\\A").next();
                    scanner.close();
                    EsLog.d("posttttt", " rep:" + result);
                    break;
                } else {
                    SystemClock.sleep(5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SystemClock.sleep(5000);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Matches by substring, so "back_alive_real_time-1" counts as an alive event.
     */
    private static boolean isAliveEvent(String event) {
        List<String> events = new ArrayList<>();
        events.add("back_alive_real_time");
        events.add("front_alive_real_time");

        for (String eventName : events) {
            if (event.contains(eventName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fields are not zero-padded and the month gets +1 because Calendar months start at 0, so
     * March with minute 7 shows as "3" and "7".
     */
    private static String getTimeString() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_"
                + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
    }

    /**
     * Posts the file as the single part "file" of a multipart body to the path resolved by
     * HttpClient, with a random UUID boundary. Returns the response text, or null for a null file
     * or when any step throws.
     */
    public static String uploadFile(File file) {

        String BOUNDARY = UUID.randomUUID().toString();
        String MULTIPART_FORM_DATA = "multipart/form-data";
        String CHARSET = "utf-8";
        String httpUrl = HttpClient.resolve("crash/crash/upLoad.do");

        System.out.println("JLING uploadFile");

        String result = null;
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);

            if (file != null) {
                /**
                 * 当文件不为空，把文件包装并且上传
                 */
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                // Part header lines, with an empty line between the headers and the raw file
                // bytes.
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");

                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + "\r\n");
                sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + "\r\n");
                sb.append("\r\n");

                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                try {
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                // CRLF ends the file data; the closing boundary carries the trailing "--".
                dos.write("\r\n".getBytes());

                byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                dos.write(end_data);
                dos.flush();
                dos.close();


                // getResponseCode sends the request; for error statuses getInputStream throws
                // IOException, which is caught and leaves result null.
                int resultCode = conn.getResponseCode();

                EsLog.e(LOG_TAG_UPLOAD, "response code:" + resultCode);
                EsLog.e(LOG_TAG_UPLOAD, "request success");
                InputStream is1 = conn.getInputStream();
                int ss;
                StringBuffer sb1 = new StringBuffer();
                try {
                    while ((ss = is1.read()) != -1) {
                        // Each byte becomes one char, with no charset decoding.
                        sb1.append((char) ss);
                    }
                } finally {
                    is1.close();
                    conn.disconnect();
                }
                result = sb1.toString();
                System.out.println("JLING result="+result);
                EsLog.e(LOG_TAG_UPLOAD, "result : " + result);
            }
        } catch (MalformedURLException e) {
            System.out.println("JLING malexception="+e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("JLING ioexception="+e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles only message 100, by lowering the trace thread to background priority; posted
     * runnables run as usual because Handler runs a message's callback instead of handleMessage.
     */
    private class PriorityHandler extends Handler {
        public PriorityHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }
        }
    }

    /**
     * Compares today's "yyyy-MM-dd" string with the stored one and logs at most once per day, with
     * suffix "-1" when UserStateUtils reports a launch today and "-2" otherwise.
     */
    private void reportBackAlive() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date();
        String dateStr = formatter.format(dt);

        String saved = PrefsManager.getInstance().getString("back_alive_report", "");
        EsLog.e("posttttt", " reportBackAlive check..........." + dateStr + "   " + saved);
        // Report at most once per day
        if (!dateStr.equals(saved)) {
            boolean installedToday = UserStateUtils.isLaunchedToday();
            logEvent("back_alive_real_time" + (installedToday ? "-1" : "-2"));
            PrefsManager.getInstance().putString("back_alive_report", dateStr);
        }
    }

    /**
     * Schedules the alive action three hours (10,800,000 ms) out on the elapsed-realtime clock,
     * waking the device. Cancelling first, with the same request code 1024 and
     * FLAG_UPDATE_CURRENT, leaves one pending alarm.
     */
    private void scheduleAliveAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getApplication(), TraceHelper.class);
        intent.setAction(ACTION_ALARM_REPORT_ALIVE);
        PendingIntent pendingIntent = PendingIntent.getService(TraceHelper.this, 1024,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pendingIntent);
        long alarmTime = SystemClock.elapsedRealtime() + 3 * 60 * 60 * 1000L;
        // From API 23 the alarm may fire during idle mode, from API 19 it is exact, and below that
        // the inexact set is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
        }
    }
}
