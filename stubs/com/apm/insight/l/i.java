package com.apm.insight.l;

/**
 * Pangle SDK stand-in: in the SDK this turns one of its hidden strings into text. The stand-in
 * recovers none: it hands back the string it is given.
 */
public class i {
    public static String i1655274929922dc(String hidden) {
        return hidden;
    }
}
