package com.apm.insight.runtime;

/**
 * Pangle SDK stand-in: in the SDK this turns one of its hidden strings into text. The stand-in
 * recovers none: it hands back the string it is given.
 */
public class t {
    public static String t1655274929938dc(String hidden) {
        return hidden;
    }
}
