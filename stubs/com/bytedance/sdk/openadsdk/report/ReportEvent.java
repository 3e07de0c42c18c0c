package com.bytedance.sdk.openadsdk.report;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.SdkCore;
import com.bytedance.sdk.openadsdk.report.callback.ReportCallback;

import org.json.JSONObject;

/**
 * Pangle SDK stand-in: one ad event for the SDK's server (tag, label, ad id, extra). Builder.report
 * hands it to SdkCore's event dispatcher, which sends nothing, so the event keeps none of its parts.
 */
public class ReportEvent {
    public static ReportEvent create(Context context, String tag, String label, String adId, JSONObject extra) {
        return new ReportEvent();
    }

    public static class Builder {
        public Builder setCategory(String category) {
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setLabel(String label) {
            return this;
        }

        public Builder setAdId(String adId) {
            return this;
        }

        public Builder setSecondaryId(String secondaryId) {
            return this;
        }

        public Builder setReportMeta(JSONObject reportMeta) {
            return this;
        }

        public Builder setEventExtra(JSONObject eventExtra) {
            return this;
        }

        public Builder setExtra(JSONObject extra) {
            return this;
        }

        public void report(ReportCallback callback) {
            SdkCore.getEventDispatcher().dispatch(new ReportEvent());
        }
    }
}
