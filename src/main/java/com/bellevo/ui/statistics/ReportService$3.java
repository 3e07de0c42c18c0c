package com.bellevo.ui.statistics;

import java.util.ArrayList;

class ReportService$3 implements Runnable {
    final ReportService this$0;
    final ArrayList val$pkgs;
    final String val$key;
    
    ReportService$3(final ReportService this$0, final ArrayList val$pkgs, final String val$key) {
        this.this$0 = this$0;
        this.val$pkgs = val$pkgs;
        this.val$key = val$key;
    }
    
    public void run() {
        for (int i = 0; i < this.val$pkgs.size(); ++i) {
            ReportService.access$000(this.this$0, this.val$key, (String) this.val$pkgs.get(i));
        }
    }
}
