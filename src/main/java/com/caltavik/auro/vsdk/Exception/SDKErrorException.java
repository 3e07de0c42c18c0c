package com.caltavik.auro.vsdk.Exception;

/**
 * An SDK call that failed; the message is the error code (101 empty list, 103 no data, 105 HTTP
 * failure, 107 packet list refused, 108 no network, 109 I/O error, 110 restricted) or a code the
 * server sent.
 */
public class SDKErrorException extends Exception {

    public SDKErrorException(String code) {
        super(code);
    }
}
