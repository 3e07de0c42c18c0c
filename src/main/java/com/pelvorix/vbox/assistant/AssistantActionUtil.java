/*
 * Decides whether an Intent or an IntentFilter belongs to the assistant by checking if an action
 * starts with ACTION_AUTO. Every constant in AssistantActions is built from that prefix, so each
 * one passes both checks.
 */
package com.pelvorix.vbox.assistant;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;

public class AssistantActionUtil {

    public static boolean isAssistantIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        // This is a prefix match, so an action such as "ACTION_ASSISTANT_AUTO_SHARE_SUCESS"
        // matches.
        return intent.getAction().startsWith(AssistantActions.ACTION_AUTO);
    }

    public static boolean isAssistantFilter(IntentFilter intentFilter) {
        if (intentFilter == null || intentFilter.actionsIterator() == null) {
            return false;
        }

        // The loop returns true at the first matching action and skips null entries. A filter with
        // no actions returns false.
        Iterator<String> iterator = intentFilter.actionsIterator();
        while (iterator.hasNext()) {
            String action = iterator.next();
            if (action != null && action.startsWith(AssistantActions.ACTION_AUTO)) {
                return true;
            }
        }

        return false;
    }


    public interface AssistantActions {
        String ACTION_AUTO = "ACTION_ASSISTANT_AUTO";

        String ACTION_SHARE_SUCCESS = ACTION_AUTO + "_SHARE_SUCESS";
        String ACTION_FLOAT_SUPER_SHOW_DELETE = ACTION_AUTO + "_FLOAT_SUPER_SHOW_DELETE";
        String ACTION_FLOAT_SUPER_SHOW_OPEN = ACTION_AUTO + "_FLOAT_SUPER_SHOW_OPEN";
    }
}
