package com.bytedance.sdk.openadsdk.dislike;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

import java.util.List;

/**
 * Pangle SDK stand-in: sends a user's dislike of an ad to the SDK's server; the stand-in sends
 * nothing.
 */
public class DislikeManager {
    private static final DislikeManager INSTANCE = new DislikeManager();

    public static DislikeManager getInstance() {
        return INSTANCE;
    }

    public void report(AdModel ad, List<FilterWord> words) {
    }
}
