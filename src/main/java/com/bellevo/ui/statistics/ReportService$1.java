package com.bellevo.ui.statistics;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.HttpClient;

import java.util.HashMap;

class ReportService$1 implements Runnable {
    final ReportService this$0;
    final String val$appName;
    final String val$appVer;
    final String val$message;
    
    ReportService$1(final ReportService this$0, final String val$appName, final String val$appVer, final String val$message) {
        this.this$0 = this$0;
        this.val$appName = val$appName;
        this.val$appVer = val$appVer;
        this.val$message = val$message;
    }
    
    public void run() {
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.val$appName);
            sb.append(" ");
            sb.append(this.val$appVer);
            sb.append(" ");
            sb.append(this.val$message);
            // The feedback goes to the app's server, the one the server_host setting names.
            HashMap<String, String> params = new HashMap<>();
            params.put("content", sb.toString());
            HttpClient.getInstance(null).request("feedback", HttpClient.POST, params, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onError(String message) {
                    EsLog.e("ReportService", "feedback not sent: " + message);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
