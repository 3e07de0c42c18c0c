package com.bytedance.sdk.openadsdk;

/**
 * Pangle SDK stand-in: an ad request's slot (its code id, the bid markup of a bidding request, the
 * native ad type). The stand-in requests no ads, so no slot is ever filled in.
 */
public class AdSlot {
    private String codeId;
    private String bidAdm;
    private int nativeAdType;

    public String getCodeId() {
        return codeId;
    }

    public String getBidAdm() {
        return bidAdm;
    }

    public int getNativeAdType() {
        return nativeAdType;
    }
}
