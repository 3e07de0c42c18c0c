package com.bytedance.sdk.openadsdk.report.callback;

/**
 * Pangle SDK stand-in: what hears of a sent report.
 */
public interface ReportCallback {
}
