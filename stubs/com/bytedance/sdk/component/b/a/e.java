package com.bytedance.sdk.component.b.a;

/**
 * Pangle SDK stand-in: in the SDK this turns one of its hidden strings into text. The stand-in
 * recovers none: it hands back the string it is given.
 */
public class e {
    public static String e1655274929941dc(String hidden) {
        return hidden;
    }
}
