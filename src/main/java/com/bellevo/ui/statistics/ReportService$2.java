package com.bellevo.ui.statistics;

class ReportService$2 implements Runnable {
    final ReportService this$0;
    final Thread.UncaughtExceptionHandler val$handler;
    final Throwable val$throwable;
    
    ReportService$2(final ReportService this$0, final Thread.UncaughtExceptionHandler val$handler, final Throwable val$throwable) {
        this.this$0 = this$0;
        this.val$handler = val$handler;
        this.val$throwable = val$throwable;
    }
    
    public void run() {
        this.val$handler.uncaughtException(Thread.currentThread(), this.val$throwable);
    }
}
