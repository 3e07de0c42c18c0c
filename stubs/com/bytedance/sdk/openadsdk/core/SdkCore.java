package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.report.ReportEvent;

import java.util.List;

/**
 * Pangle SDK stand-in: the SDK's core. The app never starts the SDK, so it has no context and no
 * settings from the SDK's server (nothing is allowed), and its event dispatcher and tracking sender
 * send nothing.
 */
public class SdkCore {
    private static final EventDispatcher DISPATCHER = new EventDispatcher();
    private static final TrackSender TRACK_SENDER = new TrackSender();
    private static final Settings SETTINGS = new Settings();
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static EventDispatcher getEventDispatcher() {
        return DISPATCHER;
    }

    public static TrackSender getTrackSender() {
        return TRACK_SENDER;
    }

    public static Settings getSettings() {
        return SETTINGS;
    }

    public static class EventDispatcher {
        public void dispatch(ReportEvent event) {
        }
    }

    public static class TrackSender {
        public void send(List<String> urls) {
        }
    }

    public static class Settings {
        public boolean isDisplayTimeEnabled() {
            return false;
        }

        /**
         * Whether the SDK may read the stored value of key.
         */
        public boolean p(String key) {
            return false;
        }
    }
}
