/*
 * Shows a progress dialog that downloads the update APK named by the "cms_apk_url" preference to
 * external storage, then offers to install it. onCreate builds the views and starts a
 * DownloadTask. Its background work streams the file, its progress updates drive the bar and the
 * percent text, and its result either reveals the install button or posts a failure. Failures
 * reach the user through the handler, which closes the dialog and shows a toast.
 */
package com.pelvorix.vbox.main.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydezo.sdk.utils.FireUtils;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.HttpClient;
import com.pelvorix.vbox.main.util.NetworkUtils;
import com.pelvorix.vbox.main.util.PrefsManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloadDialog extends Dialog implements View.OnClickListener {

    private final static int MSG_NETWORK_ERROR = 0x112;
    private final static int MSG_DOWNLOAD_FAIL = 0x113;
    private final static int CONNECT_TIMEOUT_MS = 3000;

    private ProgressBar progressBar;
    private TextView percentText;
    private Button cancelButton;
    private Button installButton;
    private int totalSize;
    private File apkFile;
    private DownloadTask downloadTask;
    private Context context;

    public UpdateDownloadDialog(Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    /**
     * Built with no looper argument, so it runs on the thread that created the dialog, which lets
     * the background download report errors there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_ERROR:
                    if (isShowing()) {
                        dismiss();
                    }
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;

                case MSG_DOWNLOAD_FAIL:
                    if (isShowing()) {
                        dismiss();
                    }
                    Toast.makeText(context, R.string.apk_download_fail, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Cancel interrupts the download and closes the dialog; install acts only once a file has
        // been downloaded.
        switch (v.getId()) {
            case R.id.btn_cancel:
                downloadTask.cancel(true);
                dismiss();
                break;

            case R.id.btn_install:
                if (apkFile != null) {
                    installApk(apkFile);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // As wide as the screen, as the rate dialog's window; else the window takes its content's width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
        String apkUrl = PrefsManager.getInstance().getString("cms_apk_url");
        if (!TextUtils.isEmpty(apkUrl)) {
            downloadTask.execute(apkUrl);
        } else {
            // dismiss() drops the handler's queued messages, so the failure is sent after it.
            dismiss();
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
        }
    }

    /**
     * Zero or less is ignored. The bar takes the raw byte count against the max from setTotalSize,
     * and the text shows the truncated percentage: 512000 of 2048000 bytes gives 25%. Without a
     * positive total size, only the bar moves.
     */
    public void updateProgress(int value) {
        if (value > 0) {
            percentText.setVisibility(View.VISIBLE);
            progressBar.setProgress(value);
            if (totalSize > 0) {
                float pro = ((float) value / totalSize) * 100;
                percentText.setText((int) pro + "%");
            }
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentText = (TextView) findViewById(R.id.tv_percent);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        installButton = (Button) findViewById(R.id.btn_install);
        cancelButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        downloadTask = new DownloadTask();
    }

    /**
     * Stores the file for the install button and swaps the cancel button for it, so the download
     * can no longer be cancelled from here.
     */
    private void showInstallButton(File apk) {
        apkFile = apk;
        cancelButton.setVisibility(View.INVISIBLE);
        installButton.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the server's content length, which is -1 when the server sends none; updateProgress
     * then leaves the percent text unchanged.
     */
    public void setTotalSize(int totalSize) {
        this.progressBar.setMax(totalSize);
        this.totalSize = totalSize;
    }
    /**
     * Hands the file to the system installer through a file URI and the APK MIME type. The
     * new-task flag is needed because the context need not be an activity.
     */
    private void installApk(File apk) {
        if (isShowing()) {
            dismiss();
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private class DownloadTask extends AsyncTask<String, Integer, File>{

        /**
         * Runs off the main thread. With no network it posts a network error and cancels, so
         * onCancelled runs in place of onPostExecute. Without mounted external storage nothing is
         * downloaded and null is returned, which onPostExecute reports as a failure.
         */
        @Override
        protected File doInBackground(String... params) {
            File file = null;
            if (!NetworkUtils.isConnected()) {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                cancel(false);
                return file;
            }

            // A URL without a scheme is a path on the server that the server_host setting names.
            String url = HttpClient.resolve(params[0]);
            // The leading slash is kept: a URL ending in /app.apk gives "/app.apk", which File
            // still places inside the storage directory.
            String filename = url.substring(url.lastIndexOf("/"));
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    URL myURL = new URL(url);
                    conn = (HttpURLConnection) myURL.openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(CONNECT_TIMEOUT_MS);
                    setTotalSize(conn.getContentLength());
                    is = conn.getInputStream();
                    file = new File(Environment.getExternalStorageDirectory(), filename);
                    fos = new FileOutputStream(file);

                    int downloadSize = 0;
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    int length;
                    // Progress is published after each read of up to 1024 bytes, carrying the
                    // running total of bytes written.
                    while ((length = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                        downloadSize +=length;
                        publishProgress(downloadSize);
                    }
                    fos.close();
                    bis.close();
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute reports the failure instead of offering a broken-off APK.
                file = null;
            } finally {
                // Closes the streams again after the normal close, so an exception part way
                // through still releases the file and the connection.
                FireUtils.closeQuietly(fos);
                FireUtils.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return file;
        }

        @Override
        protected void onCancelled() {
            if (context != null) {
                dismiss();
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                showInstallButton(file);
            } else {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values[0]);
        }
    }
}
