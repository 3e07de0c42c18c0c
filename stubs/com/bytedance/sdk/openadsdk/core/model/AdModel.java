package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.openadsdk.AdSlot;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Pangle SDK stand-in: an ad that the SDK served. The stand-in serves none, so an ad carries no
 * data.
 */
public class AdModel {
    private int typeValue;
    private int subTypeValue;
    private String adId;
    private JSONObject eventExtra;
    private JSONObject reportParams;
    private String price;
    private Map<String, Object> bidInfo;
    private JSONObject reportMeta;
    private List<String> trackUrls;
    private List<String> priceTrackUrls;
    private AdSlot adSlot;

    public int getTypeValue() {
        return typeValue;
    }

    public int getSubTypeValue() {
        return subTypeValue;
    }

    public String getAdId() {
        return adId;
    }

    public JSONObject getEventExtra() {
        return eventExtra;
    }

    public JSONObject getReportParams() {
        return reportParams;
    }

    public String getPrice() {
        return price;
    }

    public Map<String, Object> getBidInfo() {
        return bidInfo;
    }

    public JSONObject getReportMeta() {
        return reportMeta;
    }

    public List<String> getTrackUrls() {
        return trackUrls;
    }

    public List<String> getPriceTrackUrls() {
        return priceTrackUrls;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }
}
