/*
 * Reports a liveness signal whenever its broadcast arrives: it calls ReportService.reportAlive,
 * logs, then sends a keep_alive event with an empty JSON payload. Exceptions from the event step
 * are printed and swallowed; reportAlive runs outside the try.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.bellevo.ui.statistics.ReportService;

import org.json.JSONObject;

public class ReportAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReportService.reportAlive();
        EsLog.d("ReportAliveReceiver", " alive.....");
        try {
            JSONObject jsonObject = new JSONObject();
            ReportService.reportEvent("keep_alive", jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
