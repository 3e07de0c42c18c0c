/*
 * Builds JSON payloads for ad events and submits them as ReportEvent objects. Many public methods
 * pack their arguments into an extra object and pass it to dispatchReport. Arguments may be a map
 * copied into a nested JSON string, a duration, a timestamp or a caller's JSONObject.
 * dispatchReport adds the ad's event extra and report params, then submits the event with the ad
 * id and report meta. reportResult, reportNativeType, reportBasic, reportPriceMap, reportFull,
 * reportPlayback and reportWithListener submit events themselves, and some of them also send the
 * ad's track URLs or record the ad with AdTracker. reportDelayed posts its work to the main
 * handler and reportCallback runs on a thread pool.
 */
package com.bytedance.sdk.openadsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.apm.insight.h_2;
import com.bytedance.JProtect;
import com.bytedance.sdk.component.thread.NamedRunnable;
import com.bytedance.sdk.component.thread.ThreadPools;
import com.bytedance.sdk.component.utils.HandlerUtils;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.AdTracker;
import com.bytedance.sdk.openadsdk.core.Connectivity;
import com.bytedance.sdk.openadsdk.core.SdkCore;
import com.bytedance.sdk.openadsdk.core.SdkState;
import com.bytedance.sdk.openadsdk.core.SlotParser;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.ReportExtra;
import com.bytedance.sdk.openadsdk.core.store.ReportStore;
import com.bytedance.sdk.openadsdk.dislike.DislikeManager;
import com.bytedance.sdk.openadsdk.report.callback.ReportCallback;
import com.bytedance.sdk.openadsdk.track.FilterUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.SlotCache;
import com.bytedance.sdk.openadsdk.utils.TimeUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告事件上报的统一工具类。
 */
public class AdEventReporter {

    /**
     * Delegates to reportPlain with a fixed tag, so this event has the same payload shape as any
     * other reportPlain call.
     */
    public static void startReport(Context context, AdModel ad) {
        reportPlain(context, ad, com.apm.insight.l.l.l1655274929920dc(""));
    }

    public static void reportPlain(Context context, AdModel ad, String tag) {
        JSONObject extra = new JSONObject();
        try {
            // The nested object holds one fixed string and a zero under two keys and is attached
            // to extra under one key; a JSON failure is swallowed and extra is sent as far as it
            // got.
            JSONObject encryption = new JSONObject();
            encryption.putOpt(com.apm.insight.l.l.l1655274929920dc(""), com.apm.insight.l.l.l1655274929920dc(""));
            encryption.putOpt(com.apm.insight.l.l.l1655274929920dc(""), 0);
            extra.putOpt(com.apm.insight.l.l.l1655274929920dc(""), encryption);
        } catch (Exception ignored) {}
        // reportJsonSafe only swaps a null extra for an empty object; extra is never null here, so
        // it goes straight to dispatchReport.
        reportJsonSafe(context, ad, tag, com.apm.insight.l.l.l1655274929920dc(""), extra);
    }

    /**
     * Same nested shape as reportPlain plus the ad's type value, with the duration added at top
     * level. ad must be non-null because getTypeValue is called before any check.
     */
    public static void reportDuration(Context context, AdModel ad, String tag, long durationMs) {
        JSONObject extra = new JSONObject();
        try {
            JSONObject encryption = new JSONObject();
            encryption.putOpt(com.apm.insight.l.l.l1655274929920dc(""), com.apm.insight.l.l.l1655274929920dc(""));
            encryption.putOpt(com.apm.insight.l.l.l1655274929920dc(""), 0);
            encryption.putOpt(com.apm.insight.l.l.l1655274929920dc(""), ad.getTypeValue());
            extra.putOpt(com.apm.insight.l.l.l1655274929920dc(""), encryption);
            // Caps the duration at ten minutes: 750000 is sent as 600000 and 42000 unchanged. Only
            // the upper bound is applied, so a negative duration passes through.
            extra.put(com.apm.insight.l.l.l1655274929920dc(""), Math.min(durationMs, 600000L));
        } catch (Exception ignored) {}
        reportJsonSafe(context, ad, tag, com.apm.insight.l.l.l1655274929920dc(""), extra);
    }

    /**
     * Bypasses dispatchReport. The event is built with ReportEvent.create and handed to the SDK
     * event dispatcher, so the ad's event extra and report params are not added. ad must be
     * non-null because getAdId is called unguarded.
     */
    public static void reportResult(Context context, AdModel ad, String tag, long elapsedMs,
                                    boolean isSkipped) {
        JSONObject result = new JSONObject();
        JSONObject extra = new JSONObject();
        try {
            // A skipped result is encoded as 1 and any other as 2.
            result.put(com.apm.insight.entity.d.d1655274929920dc(""), isSkipped ? 1 : 2);
            // The result object is stored as its string form, not as a nested object.
            extra.put(com.apm.insight.entity.d.d1655274929920dc(""), result.toString());
            extra.put(com.apm.insight.entity.d.d1655274929920dc(""), elapsedMs);
        } catch (Throwable e) {
            Logger.error(e.toString());
        }
        ReportEvent event = ReportEvent.create(context, tag, com.apm.insight.entity.d.d1655274929920dc(""), ad.getAdId(), extra);
        SdkCore.getEventDispatcher().dispatch(event);
    }

    /**
     * Alias of reportBasic: the payload carries only the ad's event extra and report params.
     */
    public static void reportAction(Context context, AdModel ad, String tag, String eventLabel) {
        reportBasic(context, ad, tag, eventLabel);
    }

    /**
     * The root holds the total and current values plus the metadata as a string. Map entries are
     * copied into metadata first, so a callback that writes the same keys overwrites them. The
     * callback is consulted only for two fixed media types and is ignored for any other type.
     */
    public static void reportWithCallback(Context context, AdModel ad, String tag, String mediaType,
                                          long totalMs, int currentMs,
                                          Map<String, Object> extraMap, ExtraCallback callback) {
        JSONObject root = new JSONObject();
        JSONObject metadata = new JSONObject();
        try {
            root.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), totalMs);
            root.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), currentMs);
            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    metadata.put(entry.getKey(), entry.getValue());
                }
            }
            // Both strings are checked with equals on the constant side, so a null mediaType
            // simply skips the callback.
            if (com.bytedance.sdk.component.e.c.g.g1655274929887dc("").equals(mediaType)
                    || com.apm.insight.l.l.l1655274929920dc("").equals(mediaType)) {
                if (callback != null) {
                    callback.fillExtra(metadata);
                }
            }
            // Serialising metadata after the callback runs is what puts the callback's fields into
            // the report. A JSONException here skips this put, but the event is still dispatched.
            root.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), metadata.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchReport(context, ad, tag, mediaType, root);
    }

    /**
     * Returns without reporting if context, ad or dataObject is null. dataObject is stored as a
     * string, not as a nested object.
     */
    public static void reportWithExtra(Context context, AdModel ad, String tag, String eventLabel, long elapsedMs,
                                  JSONObject dataObject) {
        if (context == null || ad == null || dataObject == null) return;
        JSONObject payload = new JSONObject();
        try {
            payload.put(com.apm.insight.l.l.l1655274929920dc(""), elapsedMs);
            payload.put(com.bytedance.sdk.component.b.a.e.e1655274929941dc(""), dataObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchReport(context, ad, tag, eventLabel, payload);
    }

    /**
     * The map is copied into root and root is stored under one key of metadata as a string; a null
     * map yields the string of an empty object. Any Throwable is logged and the partly built
     * metadata is still dispatched.
     */
    public static void reportMapPayload(Context context, AdModel ad, String tag,
                                        String eventLabel, Map<String, Object> extraMap) {
        JSONObject root = new JSONObject();
        JSONObject metadata = new JSONObject();
        try {
            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    root.put(entry.getKey(), entry.getValue());
                }
            }
            metadata.put(com.apm.insight.entity.d.d1655274929920dc(""), root.toString());
        } catch (Throwable e) {
            Logger.error(e.toString());
        }
        dispatchReport(context, ad, tag, eventLabel, metadata);
    }

    /**
     * A non-null extraData is wrapped as a string under one key and dispatched. A null one falls
     * back to reportBasic.
     */
    public static void reportJsonPayload(Context context, AdModel ad, String tag,
                                         String eventLabel, JSONObject extraData) {
        if (extraData != null) {
            JSONObject metadata = new JSONObject();
            try {
                metadata.put(com.apm.insight.entity.d.d1655274929920dc(""), extraData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchReport(context, ad, tag, eventLabel, metadata);
        } else {
            reportBasic(context, ad, tag, eventLabel);
        }
        // Runs after either branch, so the ad is recorded with AdTracker for that one fixed label
        // whether or not extra data was given.
        if (com.apm.insight.entity.d.d1655274929920dc("").equals(eventLabel)) {
            AdTracker.recordEvent(ad);
        }
    }

    /**
     * Same null guard as reportWithExtra. Here dataObject is also stored as a string, next to the
     * elapsed time.
     */
    public static void reportJsonTimed(Context context, AdModel ad, String tag,
                                         String eventLabel, JSONObject dataObject,long elapsedTime) {
        if (context == null || ad == null || dataObject == null) return;
        JSONObject payload = new JSONObject();
        try {
            payload.put(com.bytedance.sdk.component.b.a.e.e1655274929941dc(""), dataObject.toString());
            payload.put(com.bytedance.sdk.component.b.a.e.e1655274929941dc(""), elapsedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchReport(context, ad, tag, eventLabel, payload);
    }

    /**
     * Records the show with AdTracker before building anything. It then builds a price event and
     * submits it directly with a fixed label. Next it sends the filtered price track URLs if a
     * network type is known, and ends with SdkState.update. ad must be non-null. A null context
     * falls back to the SDK context, but the local context is not used afterwards.
     */
    @JProtect
    public static void reportPriceMap(Context context, AdModel ad, String tag, Map<String, Object> params, Double adLoadCost) {
        AdTracker.recordShow(ad);
        if (context == null) {
            context = SdkCore.getContext();
        }
        JSONObject obj = new JSONObject();
        try {
            JSONObject asyncObj = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    asyncObj.put(entry.getKey(), entry.getValue());
                }
            }
            asyncObj.put(com.apm.insight.l.i.i1655274929922dc(""),ad.getTypeValue());
            asyncObj.put(com.apm.insight.l.i.i1655274929922dc(""),ad.getSubTypeValue());
            // The params map, with the type and subtype values written after it so they win on a
            // key clash, is stored as a string.
            obj.put(com.apm.insight.l.i.i1655274929922dc(""), asyncObj.toString());
            obj.putOpt(com.apm.insight.l.i.i1655274929922dc(""), ad.getEventExtra());
            // Seconds since the ad time: milliseconds are divided by 1000 with integer division
            // before subtracting. Example: now 100500 ms gives 100 s; with an ad time of 40 the
            // value is 60.0.
            float floatValue = Double.valueOf(System.currentTimeMillis() / 1000L
                    - TimeUtils.getAdTimeSeconds(ad)).floatValue();
            // A non-positive gap, such as an ad time later than now, is reported as 0.
            obj.putOpt(com.apm.insight.l.i.i1655274929922dc(""), !(floatValue > 0.0F) ? 0.0F : floatValue);
            obj.putOpt(com.apm.insight.l.i.i1655274929922dc(""), ad.getReportParams());

            // A null or empty price leaves the key out. Otherwise the price is parsed as a float,
            // scaled by 100000 and rounded, so "1.25" becomes 125000. A value that does not parse
            // is written as 0.
            String cpm = ad.getPrice();
            if (!TextUtils.isEmpty(cpm) && !TextUtils.isEmpty(cpm)) {
                try {
                    float cpmFloat = Float.parseFloat(cpm);
                    // Math.round on a float returns an int, so prices above about 21474.83
                    // saturate at Integer.MAX_VALUE.
                    int intCpm = Math.round(cpmFloat * 100000);
                    obj.put(com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), intCpm);
                } catch (Throwable e) {
                    obj.put(com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), 0);
                    e.printStackTrace();
                }
            }

            // Only when the bid info value under one key parses to 2 is a bid price written.
            // adLoadCost wins when present, so 0.5 becomes 50000. Otherwise a price read from bid
            // info is scaled the same way. A non-numeric value throws and is swallowed, leaving
            // obj as already built.
            if (ad.getBidInfo() != null) {
                try {
                    Object auctionType = ad.getBidInfo().get(com.apm.insight.l.i.i1655274929922dc(""));
                    if (auctionType != null && Integer.parseInt(auctionType.toString()) == 2) {
                        if (adLoadCost != null) {
                            obj.put(com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), Math.round(adLoadCost * 100000));
                        } else {
                            Object price = ad.getBidInfo().get(com.apm.insight.l.i.i1655274929922dc(""));
                            if (price != null) {
                                obj.put(com.apm.insight.l.i.i1655274929922dc(""), Math.round(Double.parseDouble(price.toString()) * 100000));
                            }
                        }
                    }
                } catch (Throwable e) {
                }
            }
            // Inside the try, so a JSONException thrown earlier in the block skips this record
            // while the event below is still sent.
            TrafficMonitor.record(ad, tag);
        } catch (JSONException e) {
        }
        new ReportEvent.Builder()
                    .setTag(tag)
                    .setLabel(com.apm.insight.l.i.i1655274929922dc(""))
                    .setAdId(ad.getAdId())
                    .setReportMeta(ad.getReportMeta())
                    .setExtra(obj)
                    .report((ReportCallback) null);

        // The network check uses the SDK context, not the context argument; URLs are filtered
        // before they are handed to the track sender.
        if (!TextUtils.isEmpty(Connectivity.getNetworkType(SdkCore.getContext()))) {
            List<String> trackUrls = ad.getPriceTrackUrls();
            SdkCore.getTrackSender().send(FilterUtils.filter(trackUrls, true));
        }
        if (Logger.isDebug()) {
            Logger.debug(com.apm.insight.l.i.i1655274929922dc(""), com.apm.insight.l.i.i1655274929922dc("") + ad.getAdId());
        }
        // Runs last, after the event, track URLs and log.
        SdkState.update();
    }

    /**
     * Only stores the tag and value through ReportStore; no event is submitted here.
     */
    public static void reportLongAt(Context context, String tag, long adLoadCost) {
        ReportStore.save(context, tag, adLoadCost);
    }

    /**
     * The tag goes to the event label and eventLabel goes to the event tag, so callers must keep
     * this argument order. A null context falls back to the SDK context, but the local context is
     * not used afterwards. ad must be non-null.
     */
    @JProtect
    public static void reportFull(Context context, String tag, AdModel ad, ReportExtra reportExtra, String eventLabel,
                                   boolean isSizeScenario, Map<String, Object> extraMap, int clickArea) {
        if (context == null) {
            context = SdkCore.getContext();
        }
        JSONObject report = new JSONObject();
        try {
            // With a null reportExtra, only the event extra, elapsed seconds and report params are
            // sent.
            if (reportExtra != null) {
                JSONObject obj = reportExtra.toJson();
                obj.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), isSizeScenario);
                // Only click areas 1 and 2 are written; 0 or 3, for example, leave the key out.
                if (clickArea >= 1 && clickArea <= 2) {
                    obj.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), clickArea);
                }
                // Map entries are written after the size and click-area keys, so a matching map
                // key replaces them.
                if (extraMap != null) {
                    for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                        obj.put(entry.getKey(), entry.getValue());
                    }
                }
                // Written after the map loop, so the ad's type value cannot be overridden by a map
                // entry.
                obj.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""),ad.getTypeValue());
                report.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), obj.toString());
            }
            report.putOpt(com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), ad.getEventExtra());
            // Same clamped seconds-since-ad-time calculation as in reportPriceMap: negative gaps
            // become 0.
            float floatValue = Double.valueOf(System.currentTimeMillis() / 1000L
                    - TimeUtils.getAdTimeSeconds(ad)).floatValue();
            report.putOpt(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), !(floatValue > 0.0F) ? 0.0F : floatValue);
            report.putOpt(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), ad.getReportParams());
        } catch (JSONException e) {
        }
        new ReportEvent.Builder()
                    .setTag(eventLabel)
                    .setLabel(tag)
                    .setAdId(ad.getAdId())
                    .setReportMeta(ad.getReportMeta())
                    .setExtra(report)
                    .report((ReportCallback) null);

        // Track URLs are sent only for one fixed tag and only when a network type is known.
        if (!TextUtils.isEmpty(Connectivity.getNetworkType(SdkCore.getContext()))
                && com.bytedance.sdk.component.d.d.g.g1655274929907dc("").equals(tag)) {
            List<String> trackUrls = ad.getTrackUrls();
            SdkCore.getTrackSender().send(FilterUtils.filter(trackUrls, true));
        }
        if (Logger.isDebug()) {
            Logger.debug(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), tag + com.bytedance.sdk.component.d.d.g.g1655274929907dc("") + ad.getAdId());
        }
        // AdTracker records the ad only for one fixed tag, after the event has been submitted.
        if (com.bytedance.sdk.component.d.d.g.g1655274929907dc("").equals(tag)) {
            AdTracker.recordEvent(ad);
        }
    }

    /**
     * A slot with a non-empty bid adm produces no report. A null slot reports with an empty code
     * id.
     */
    public static void reportSlot(AdSlot adSlot) {
        String codeId= "";
        if (adSlot != null){
            if (!TextUtils.isEmpty(adSlot.getBidAdm())) return;
            codeId = adSlot.getCodeId();
        }
        reportDelayed(codeId);
    }
    /**
     * Has an empty body, so calling it submits nothing.
     */
    public static void reportNoop(AdModel ad) {
    }
    /**
     * The current time in milliseconds is wrapped in a nested object whose string form is sent;
     * the SDK context is used because none is passed.
     */
    public static void reportTimestamp(AdModel ad, String eventType) {
        JSONObject obj = new JSONObject();
        JSONObject submitDataObj = new JSONObject();
        try {
            submitDataObj.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), System.currentTimeMillis());
            obj.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), submitDataObj.toString());
        } catch (Exception e) {
        }
        dispatchReport(SdkCore.getContext(), ad, eventType, com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), obj);
    }

    /**
     * Sends the duration under one key with a fixed label, using the SDK context.
     */
    public static void reportElapsed(AdModel ad, String eventType, long durationMs) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), durationMs);
        } catch (Exception e) {
        }
        dispatchReport(SdkCore.getContext(), ad, eventType, com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), obj);
    }

    /**
     * A total of -1 means the total key is omitted; reportMapNoCtx relies on this. The map is
     * serialised to a string. The event goes through reportWithListener with a fixed tag and
     * mediaType as the label, so a null ad sends nothing.
     */
    public static void reportElapsedMap(AdModel ad, String mediaType, long total, Map<String, Object> extraMap) {
        JSONObject json = new JSONObject();
        try {
            if (total != -1L) {
                json.put(h_2.h1655274929925dc(""), total);
            }
            JSONObject asyncObj = new JSONObject();
            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    asyncObj.put(entry.getKey(), entry.getValue());
                }
            }
            json.put(h_2.h1655274929925dc(""), asyncObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportWithListener(ad, h_2.h1655274929925dc(""), mediaType, json, null, null);
    }

    /**
     * Unlike most methods, mediaType sits in a nested object rather than a string. putOpt drops
     * the key when mediaType is null.
     */
    public static void reportDetail(AdModel ad, String tag, String mediaType) {
        JSONObject data = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), mediaType);
            data.putOpt(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), obj);
        } catch (JSONException e) {
        }
        dispatchReport(SdkCore.getContext(), ad, tag, com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), data);
    }

    /**
     * Enriches mediaData in place and then submits it directly. The event's category is
     * reportType, its tag is bundle and its label is url. startTime is used as the ad id and
     * duration as the secondary id, both as strings. A null mediaData is submitted as a null
     * extra, and a null ad gives null report meta.
     */
    @JProtect
    public static void reportPlayback(AdModel ad, String reportType, String bundle, String url, long startTime, long duration, JSONObject mediaData) {
        if (mediaData != null) {
            JSONObject encryptionObj = new JSONObject();
            try {
                // A missing key yields null here, so a fresh empty object is used. A malformed
                // string throws JSONException, which skips every later step in this block.
                String encryption = mediaData.optString(com.apm.insight.l.i.i1655274929922dc(""), null);
                if (encryption != null) {
                    encryptionObj = new JSONObject(encryption);
                }
                // Device info is added for every url except one fixed value. That same value
                // triggers the tracking branch below, so each call takes exactly one of the two.
                if (!com.apm.insight.l.i.i1655274929922dc("").equals(url)) {
                    encryptionObj.put(com.apm.insight.l.i.i1655274929922dc(""), DeviceUtils.getDeviceInfo(SdkCore.getContext()).toString());
                }
                mediaData.put(com.apm.insight.l.i.i1655274929922dc(""), encryptionObj.toString());
                mediaData.put(com.apm.insight.l.i.i1655274929922dc(""), bundle);
                if (com.apm.insight.l.i.i1655274929922dc("").equals(url)) {
                    AdTracker.recordEvent(ad);
                    String materialId = mediaData.optString(com.apm.insight.l.i.i1655274929922dc(""));
                    // Seconds since the time parsed from the material id field, clamped to 0 when
                    // not positive, as in reportPriceMap.
                    float f = Double.valueOf(System.currentTimeMillis() / 1000L
                            - TimeUtils.parseTimeSeconds(materialId)).floatValue();
                    mediaData.putOpt(com.apm.insight.l.i.i1655274929922dc(""), !(f > 0.0F) ? 0.0F : f);
                    // Track URLs are sent only when a network type is known and ad is non-null.
                    if (!TextUtils.isEmpty(Connectivity.getNetworkType(SdkCore.getContext())) && ad != null) {
                        List<String> trackUrls = ad.getTrackUrls();
                        SdkCore.getTrackSender().send(FilterUtils.filter(trackUrls, true));
                    }
                }
            } catch (JSONException e) {
            }
        }
        new ReportEvent.Builder()
                    .setCategory(reportType)
                    .setTag(bundle)
                    .setLabel(url)
                    .setAdId(String.valueOf(startTime))
                    .setSecondaryId(String.valueOf(duration))
                    .setReportMeta(ad == null ? null : ad.getReportMeta())
                    .setExtra(mediaData)
                    .report((ReportCallback) null);
        if (Logger.isDebug()) {
            Logger.debug(com.apm.insight.l.i.i1655274929922dc(""), com.apm.insight.l.i.i1655274929922dc(""));
        }
    }

    /**
     * The only method that forwards a ReportCallback to the builder. It also puts the event extra
     * on the builder rather than into the JSON payload. A null ad sends nothing.
     */
    public static void reportWithListener(AdModel ad, String adType, String mediaType, JSONObject reportData, ExtraCallback extraCallback, ReportCallback callback) {
        if (ad == null) return;
        new ReportEvent.Builder()
                    .setAdId(ad.getAdId())
                    .setEventExtra(ad.getEventExtra())
                    .setReportMeta(ad.getReportMeta())
                    .setTag(adType)
                    .setLabel(mediaType)
                    .setExtra(reportData)
                    .report(callback);
    }

    /**
     * Sends one fixed label. A non-empty map takes the detailed path and an empty or null map
     * falls back to reportBasic.
     */
    @JProtect
    public static void reportMapOnly(AdModel ad, String metricName, Map<String, Object> extraMap) {
        Context context = SdkCore.getContext();
        JSONObject cloneJson = new JSONObject();
        // Removing the key below changes the caller's map. With an unmodifiable map the removal
        // throws, the exception is swallowed, and a partly built cloneJson is still dispatched.
        if (extraMap != null && extraMap.size() > 0) {
            try {
                JSONObject clientIdJson = new JSONObject();
                clientIdJson.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), DeviceUtils.getDeviceInfo(context).toString());
                // Map entries are copied after the device info is set, so a map entry with the
                // same key replaces it.
                Object gt = extraMap.remove(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""));
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    clientIdJson.put(entry.getKey(), entry.getValue());
                }
                // Only a Long value is kept: 5L is sent as 5, but an Integer 5 is sent as 0.
                if (gt instanceof Long) {
                    cloneJson.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), gt);
                } else {
                    cloneJson.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), 0);
                }
                cloneJson.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), clientIdJson.toString());
            } catch (Exception e) {
                // ignore
            }
            dispatchReport(context, ad, metricName, com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), cloneJson);
        } else {
            reportBasic(context, ad, metricName, com.bytedance.sdk.component.e.c.g.g1655274929887dc(""));
        }
    }

    /**
     * Reporting is handled by DislikeManager; the debug log reads the model's ad id.
     */
    public static void reportDislike(AdModel model, List<FilterWord> words) {
        DislikeManager.getInstance().report(model, words);
        if (Logger.isDebug()) {
            Logger.debug(com.apm.insight.entity.d.d1655274929920dc(""), com.apm.insight.entity.d.d1655274929920dc("") + model.getAdId());
        }
    }

    /**
     * Posts to the shared handler, so the work runs later on that handler's thread. The cached ad
     * is reported only if it was saved 0 to 600000 ms ago: a 300000 ms gap is sent, while 700000
     * or a negative gap clears SlotCache instead. Any Throwable, such as malformed saved JSON, is
     * swallowed without clearing the cache.
     */
    public static void reportDelayed(final String codeId) {
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    JSONObject encrytion = new JSONObject();
                    encrytion.put(h_2.h1655274929925dc(""), codeId);
                    json.put(h_2.h1655274929925dc(""), encrytion.toString());
                    long diff = System.currentTimeMillis() - SlotCache.getSavedTime();
                    if (diff <= 600000L && diff >= 0) {
                        json.put(h_2.h1655274929925dc(""), diff);
                        // The ad is rebuilt from the cached JSON with SlotParser and reported with
                        // the cached tag as its event tag.
                        reportWithListener(SlotParser.parse(new JSONObject(SlotCache.getSavedAdJson())), SlotCache.getSavedTag(), h_2.h1655274929925dc(""),
                                json, null, null);
                    } else {
                        SlotCache.clear();
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Does nothing unless ad and extraCallback are non-null and the callback is enabled. The
     * payload is then built and dispatched on a thread from the shared executor.
     */
    @JProtect
    public static void reportCallback(final String jsonStr, final AdModel ad, final String adType, final ExtraCallback extraCallback) {
        if (ad != null && extraCallback != null) {
            if (extraCallback.isEnabled()) {
                ThreadPools.getExecutor().execute(new NamedRunnable(com.apm.insight.entity.d.d1655274929920dc("")) {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            // jsonStr is stored as given, and the callback's data is added as a
                            // string only when it is non-null.
                            json.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), jsonStr);
                            if (extraCallback != null && extraCallback.getData() != null) {
                                json.put(com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), extraCallback.getData().toString());
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        dispatchReport(SdkCore.getContext(), ad, adType, com.bytedance.sdk.component.e.c.g.g1655274929887dc(""), json);
                    }
                });
            }
        }
    }
    /**
     * Bypasses dispatchReport, as reportResult does, so event extra and report params are not
     * added. If the ad slot is null, the resulting exception is logged and the event is sent with
     * empty metadata.
     */
    public static void reportNativeType(Context context, AdModel ad,  String tag) {
        JSONObject root = new JSONObject();
        JSONObject metadata = new JSONObject();
        try {
            root.put(com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), ad.getAdSlot().getNativeAdType());
            root.put(com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), ad.getTypeValue());
            metadata.put(com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), root.toString());
        } catch (Throwable e) {
            Logger.error(e.toString());
        }
        ReportEvent event = ReportEvent.create(context, tag, com.bytedance.sdk.component.e.c.d.d1655274929868dc(""), ad.getAdId(), metadata);
        SdkCore.getEventDispatcher().dispatch(event);
    }

    /**
     * Returns early when context is null or the display-time setting is off. adType must be
     * non-null because its hashCode is taken.
     */
    @JProtect
    public static void reportDisplayTime(final Context context, final AdModel ad, final String adType, final long endGapS) {
        if (context == null || !SdkCore.getSettings().isDisplayTimeEnabled()) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            // Stores the current time in milliseconds minus endGapS as passed, with no unit
            // conversion.
            extra.put(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""), System.currentTimeMillis() - endGapS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The event label is picked by ad type; unknown types get an empty label.
        int typeIndex = -1;
        // The hash picks a candidate case and equals confirms it, so a different string with a
        // colliding hash keeps index -1.
        switch (adType.hashCode()) {
            case -1695837674:
                if (adType.equals(com.apm.insight.l.l.l1655274929920dc(""))) {
                    typeIndex = 0;
                }
                break;
            case -1364000502:
                if (adType.equals(com.apm.insight.l.l.l1655274929920dc(""))) {
                    typeIndex = 3;
                }
                break;
            case -764631662:
                if (adType.equals(com.apm.insight.l.l.l1655274929920dc(""))) {
                    typeIndex = 4;
                }
                break;
            case -712491894:
                if (adType.equals(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""))) {
                    typeIndex = 2;
                }
                break;
            case 1844104722:
                if (adType.equals(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""))) {
                    typeIndex = 1;
                }
                break;
            case 1912999166:
                if (adType.equals(com.bytedance.sdk.component.d.d.g.g1655274929907dc(""))) {
                    typeIndex = 5;
                }
                break;
            default:
                break;
        }
        String objectName;
        switch (typeIndex) {
            case 0:
                objectName = com.bytedance.sdk.component.d.d.g.g1655274929907dc("");
                break;
            case 1:
                objectName = com.bytedance.sdk.component.d.d.g.g1655274929907dc("");
                break;
            case 2:
                objectName = com.bytedance.sdk.component.d.d.g.g1655274929907dc("");
                break;
            case 3:
                objectName = com.bytedance.sdk.component.d.d.g.g1655274929907dc("");
                break;
            case 4:
                objectName = com.bytedance.sdk.component.d.d.g.g1655274929907dc("");
                break;
            case 5:
                objectName = com.bytedance.sdk.component.d.d.g.g1655274929907dc("");
                break;
            default:
                objectName = "";
                break;
        }
        dispatchReport(context, ad, adType, objectName, extra);
    }

    /**
     * Another alias of reportBasic, identical to reportAction.
     */
    public static void reportPair(Context context, AdModel ad, String tag, String eventLabel) {
        reportBasic(context, ad, tag, eventLabel);
    }

    /**
     * Unlike reportWithExtra, dataObject is nested as an object rather than a string and may be
     * null. The debug call below is not wrapped in an isDebug check, so payload is serialised on
     * every call.
     */
    public static void reportJsonOnly(Context context, AdModel ad, String adType, String mediaType,
                                  long duration, JSONObject dataObject) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(com.apm.insight.l.l.l1655274929920dc(""), duration);
            if (dataObject != null) {
                payload.putOpt(com.apm.insight.l.l.l1655274929920dc(""), dataObject);
            }
        } catch (Exception e) {
            // ignore
        }
        Logger.debug(com.apm.insight.l.l.l1655274929920dc(""), com.apm.insight.l.l.l1655274929920dc("") + payload.toString());
        dispatchReport(context, ad, adType, mediaType, payload);
    }

    /**
     * The map is serialised under one key. A JSONException is printed, and the partial payload is
     * still dispatched.
     */
    public static void reportMapWith(Context context, AdModel ad, final String adType, String mediaType,
                                       Map<String, Object> extraMap) {
        JSONObject payload = new JSONObject();
        JSONObject reportTypeObj = new JSONObject();
        try {
            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    reportTypeObj.put(entry.getKey(), entry.getValue());
                }
            }
            payload.put(com.apm.insight.l.l.l1655274929920dc(""), reportTypeObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchReport(context, ad, adType, mediaType, payload);
    }

    /**
     * A null targetJson still dispatches, with a payload that holds only what dispatchReport adds.
     */
    public static void reportLongWithExtra(Context context, AdModel ad, String adType, String mediaType, JSONObject targetJson) {
        JSONObject payload = new JSONObject();
        if (targetJson != null) {
            try {
                payload.put(h_2.h1655274929925dc(""), targetJson.toString());
            } catch (Exception e) {
            }
        }
        dispatchReport(context, ad, adType, mediaType, payload);
    }

    public static void reportMapNoCtx(AdModel ad, String adType, Map<String, Object> extraMap) {
        // Passes -1 so reportElapsedMap leaves the total key out.
        reportElapsedMap(ad, adType, -1L, extraMap);
    }

    /**
     * Submits the event directly with only the ad's event extra and report params. Unlike
     * dispatchReport there is no null check, so ad must be non-null.
     */
    @JProtect
    private static void reportBasic(Context context, AdModel ad, String adType, String mediaType) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(com.apm.insight.runtime.t.t1655274929938dc(""), ad.getEventExtra());
            extra.putOpt(com.apm.insight.runtime.t.t1655274929938dc(""), ad.getReportParams());
        } catch (JSONException e) {
        }
        new ReportEvent.Builder()
                    .setTag(adType)
                    .setLabel(mediaType)
                    .setAdId(ad.getAdId())
                    .setReportMeta(ad.getReportMeta())
                    .setExtra(extra)
                    .report((ReportCallback) null);
        if (Logger.isDebug()) {
            Logger.debug(com.apm.insight.runtime.t.t1655274929938dc(""), com.apm.insight.runtime.t.t1655274929938dc("") + adType
                            + com.apm.insight.runtime.t.t1655274929938dc("") + mediaType + com.apm.insight.runtime.t.t1655274929938dc("") + ad.getAdId());
        }
    }


    /**
     * Same shape as reportMapCompact: map entries serialised to a string under one key.
     */
    public static void reportMapAsJson(Context context, AdModel ad, final String adType, String mediaType,
                                         Map<String, Object> extraMap) {
        JSONObject data = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            data.put(h_2.h1655274929925dc(""), obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchReport(context, ad, adType, mediaType, data);
    }

    /**
     * Guarantees a non-null extra, so dispatchReport always takes its enrichment branch for calls
     * made through here.
     */
    @JProtect
    public static void reportJsonSafe(Context context, AdModel ad, String tag, String mediaType, JSONObject extra) {
        JSONObject submitJson = extra != null ? extra : new JSONObject();
        dispatchReport(context, ad, tag, mediaType, submitJson);
    }

    /**
     * Catches every Exception silently, whereas the sibling map methods print JSONExceptions.
     */
    public static void reportMapQuiet(Context context, AdModel ad, final String adType, String mediaType,
                                        Map<String, Object> extraMap) {
        JSONObject encrytion = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                }
            }
            encrytion.put(h_2.h1655274929925dc(""), obj.toString());
        } catch (Exception e) {
        }
        dispatchReport(context, ad, adType, mediaType, encrytion);
    }

    /**
     * A null map yields the string of an empty object under the key.
     */
    public static void reportMapCompact(Context context, AdModel ad, String adType,
                                          String mediaType, Map<String, Object> extraMap) {
        JSONObject json = new JSONObject();
        try {
            JSONObject encryption = new JSONObject();
            if (extraMap != null) {
                for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                    encryption.put(entry.getKey(), entry.getValue());
                }
            }
            json.put(h_2.h1655274929925dc(""), encryption.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchReport(context, ad, adType, mediaType, json);
    }

    /**
     * Every dispatching method ends here. A null ad sends nothing. The caller's extra object is
     * modified in place: the event extra and report params are added with putOpt, which skips null
     * values. A null extra is logged and the event is still submitted with a null extra.
     */
    @JProtect
    private static void dispatchReport(Context ctx, AdModel ad, String adType, String bundle, JSONObject extra) {
        if (ad == null) return;
        try {
            if (extra != null) {
                extra.putOpt(com.bytedance.sdk.component.b.a.e.e1655274929941dc(""), ad.getEventExtra());
                extra.putOpt(com.bytedance.sdk.component.b.a.e.e1655274929941dc(""), ad.getReportParams());
            } else {
                Logger.debug(com.bytedance.sdk.component.b.a.e.e1655274929941dc(""), com.bytedance.sdk.component.b.a.e.e1655274929941dc(""));
            }
        } catch (JSONException e) {
        }

        new ReportEvent.Builder()
                    .setTag(adType)
                    .setLabel(bundle)
                    .setAdId(ad.getAdId())
                    .setReportMeta(ad.getReportMeta())
                    .setExtra(extra)
                    .report((ReportCallback) null);
        if (Logger.isDebug()) {
            Logger.debug(com.bytedance.sdk.component.b.a.e.e1655274929941dc(""), com.bytedance.sdk.component.b.a.e.e1655274929941dc("") + adType
                            + com.bytedance.sdk.component.b.a.e.e1655274929941dc("") + bundle + com.bytedance.sdk.component.b.a.e.e1655274929941dc("") + ad.getAdId());
        }
    }
}
