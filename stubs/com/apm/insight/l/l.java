package com.apm.insight.l;

/**
 * Pangle SDK stand-in: in the SDK this turns one of its hidden strings into text. The stand-in
 * recovers none: it hands back the string it is given.
 */
public class l {
    public static String l1655274929920dc(String hidden) {
        return hidden;
    }
}
