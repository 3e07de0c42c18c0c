package com.bytedance.sdk.openadsdk.utils;

/**
 * Pangle SDK stand-in: the last ad reply the SDK saved (its time, JSON and tag) for a later report.
 * The stand-in gets no ad replies, so nothing is saved.
 */
public class SlotCache {
    private static long savedTime;
    private static String savedAdJson;
    private static String savedTag;

    public static long getSavedTime() {
        return savedTime;
    }

    public static String getSavedAdJson() {
        return savedAdJson;
    }

    public static String getSavedTag() {
        return savedTag;
    }

    public static void clear() {
        savedTime = 0;
        savedAdJson = null;
        savedTag = null;
    }
}
