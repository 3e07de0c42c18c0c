/*
 * Holds one download's id, its status code and its progress as plain mutable values, and renders
 * them for logging. The status is meant to be one of DownloadManager's STATUS_ constants, which
 * toString turns into a readable name.
 */
package com.pelvorix.vbox.main.download;

import android.app.DownloadManager;

public class DownloadInfo {
    private long downloadId;
    private int  status;
    private float progress;

    public DownloadInfo() {
    }

    public long getDownloadId() {
        return downloadId;
    }

    public float getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return " downloadId:"+downloadId+" status:"+statusName(status)+" progress:"+progress;
    }

    public DownloadInfo(long downloadId, int status, float progress) {
        this.downloadId = downloadId;
        this.status = status;
        this.progress = progress;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
    /**
     * Maps a DownloadManager status constant to its name, and any other value, including the 0
     * left by the no-argument constructor, to "unknown". For example, id 7 with STATUS_RUNNING and
     * progress 0.5 prints " downloadId:7 status:RUNNING progress:0.5".
     */
    private String statusName(int status){
        String name = "unknown";
        switch (status){
            case DownloadManager.STATUS_PAUSED:
                name = "PAUSED";
                break;
            case DownloadManager.STATUS_PENDING:
                name = "PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                name = "RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                name = "SUCCESSFUL";
                break;
            case DownloadManager.STATUS_FAILED:
                name = "FAILED";
                break;
        }
        return name;
    }
}
