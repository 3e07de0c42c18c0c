package com.apm.insight;

/**
 * Pangle SDK stand-in: in the SDK this turns one of its hidden strings into text. The stand-in
 * recovers none: it hands back the string it is given.
 */
public class h_2 {
    public static String h1655274929925dc(String hidden) {
        return hidden;
    }
}
