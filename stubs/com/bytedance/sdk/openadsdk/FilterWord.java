package com.bytedance.sdk.openadsdk;

/**
 * Pangle SDK stand-in: a reason a user gives for disliking an ad.
 */
public class FilterWord {
}
