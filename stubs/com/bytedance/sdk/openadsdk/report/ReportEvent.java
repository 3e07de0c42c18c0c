package com.bytedance.sdk.openadsdk.report;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.SdkCore;
import com.bytedance.sdk.openadsdk.report.callback.ReportCallback;

import org.json.JSONObject;

/**
 * Pangle SDK stand-in: one ad event for the SDK's server (tag, label, ad id, extra). Builder.report
 * hands it to SdkCore's event dispatcher, which sends nothing.
 */
public class ReportEvent {
    String category;
    String tag;
    String label;
    String adId;
    String secondaryId;
    JSONObject reportMeta;
    JSONObject eventExtra;
    JSONObject extra;

    public static ReportEvent create(Context context, String tag, String label, String adId, JSONObject extra) {
        return new Builder().setTag(tag).setLabel(label).setAdId(adId).setExtra(extra).event;
    }

    public static class Builder {
        private final ReportEvent event = new ReportEvent();

        public Builder setCategory(String category) {
            event.category = category;
            return this;
        }

        public Builder setTag(String tag) {
            event.tag = tag;
            return this;
        }

        public Builder setLabel(String label) {
            event.label = label;
            return this;
        }

        public Builder setAdId(String adId) {
            event.adId = adId;
            return this;
        }

        public Builder setSecondaryId(String secondaryId) {
            event.secondaryId = secondaryId;
            return this;
        }

        public Builder setReportMeta(JSONObject reportMeta) {
            event.reportMeta = reportMeta;
            return this;
        }

        public Builder setEventExtra(JSONObject eventExtra) {
            event.eventExtra = eventExtra;
            return this;
        }

        public Builder setExtra(JSONObject extra) {
            event.extra = extra;
            return this;
        }

        public void report(ReportCallback callback) {
            SdkCore.getEventDispatcher().dispatch(event);
        }
    }
}
