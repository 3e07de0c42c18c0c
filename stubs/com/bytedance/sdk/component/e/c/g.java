package com.bytedance.sdk.component.e.c;

/**
 * Pangle SDK stand-in: in the SDK this turns one of its hidden strings into text. The stand-in
 * recovers none: it hands back the string it is given.
 */
public class g {
    public static String g1655274929887dc(String hidden) {
        return hidden;
    }
}
