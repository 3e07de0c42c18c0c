package com.bellevo.ui.statistics;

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
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
