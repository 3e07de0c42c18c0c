/*
 * Thin static wrappers around the default greenrobot EventBus instance for posting, sticky events,
 * registration and cancelling delivery, so every caller shares that one bus.
 */
package com.pelvorix.vbox.main.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    /**
     * Looks up the sticky event currently stored for the type and removes that exact instance; if
     * no sticky event of the type is stored, nothing happens.
     */
    public static <T> void removeStickyEvent2(Class<T> eventType) {
        T stickyEvent = EventBus.getDefault().getStickyEvent(eventType);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
    public static void post2(Object event) {
        EventBus.getDefault().post(event);
    }
    public static void postSticky2(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * EventBus throws if a subscriber is registered twice, so the check makes repeated calls
     * harmless.
     */
    public static void register2(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister2(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void removeAllStickyEvents2() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    public static void cancelEventDelivery2(Object event) {
        EventBus.getDefault().cancelEventDelivery(event);
    }
}
