package com.apm.insight.entity;

/**
 * Pangle SDK stand-in: in the SDK this turns one of its hidden strings into text. The stand-in
 * recovers none: it hands back the string it is given.
 */
public class d {
    public static String d1655274929920dc(String hidden) {
        return hidden;
    }
}
