package com.pelvorix.vbox.client.stub;

/**
 * Engine stand-in: the notification channel that keeps a stub service in the foreground.
 */
public class HiddenForeNotification {
    public static final String CHANNEL_ID = "hidden_fore";
    public static final String CHANNEL_NAME = "Background";
}
