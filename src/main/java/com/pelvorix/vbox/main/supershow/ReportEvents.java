package com.pelvorix.vbox.main.supershow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names and bodies of the WhatsApp usage events, all reported under TAG: a screen ("page"), the
 * control used on it ("action"), the home page shown ("index") or a once-only screen visit ("once").
 */
public class ReportEvents {
    public static final String TAG = "whatsapp_usage";
    public static final String CHAT_SETTINGS = "chat_settings";
    public static final String CONTACT_LIST = "contact_list";
    public static final String CONTACT_HEADER_FIRST = "header_first";
    public static final String CONTACT_HEADER_SECOND = "header_second";
    public static final String CONTACT_FOOTER = "footer";
    public static final String INPUT_BUTTONS = "input_buttons";
    public static final String EMOJI = "emoji";
    public static final String ATTACH = "attach";
    public static final String CAMERA = "camera";
    public static final String FAB = "fab";
    public static final String FAB_CHATS = "fab_chats";
    public static final String FAB_STATUS = "fab_status";
    public static final String FAB_CALLS = "fab_calls";
    public static final String FAB_AUX = "fab_aux";
    public static final String STATUS = "status";
    public static final String MENU = "menu";
    public static final String TAB = "tab";
    public static final String CALL = "call";

    public static JSONObject createEvent(String page) {
        return event("page", page);
    }

    public static JSONObject createEvent(String page, String action) {
        JSONObject event = createEvent(page);
        try {
            event.put("action", action);
        } catch (JSONException e) {
            // a string value under a fixed name is always taken
        }
        return event;
    }

    public static JSONObject createEvent(int pageIndex) {
        return event("index", pageIndex);
    }

    public static JSONObject createEventByKey(String key) {
        return event("once", key);
    }

    private static JSONObject event(String name, Object value) {
        JSONObject event = new JSONObject();
        try {
            event.put(name, value);
        } catch (JSONException e) {
            // a string or number under a fixed name is always taken
        }
        return event;
    }
}
