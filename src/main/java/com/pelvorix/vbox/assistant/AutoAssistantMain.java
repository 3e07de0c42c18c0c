/*
 * Static entry points that forward each event, with unchanged arguments, to the same-named method
 * of the AssistantManager singleton. A private enabled flag gates every method. When it is false,
 * each call returns before AssistantManager.getInstance() is called, so no manager is created.
 * Only the two create paths log that skip.
 */
package com.pelvorix.vbox.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelvorix.vbox.helper.utils.EsLog;

public class AutoAssistantMain {

    /**
     * This class initializes the flag to true and contains no code that changes it.
     */
    private static boolean enabled = true;

    public static void dispatchStartActivity(String packageName, Intent intent) {
        if (!enabled) {
            return;
        }
        // The first forwarded call creates the manager. With no modules registered, a dispatch
        // does nothing beyond logging.
        AssistantManager.getInstance().dispatchStartActivity(packageName, intent);
    }

    public static void dispatchCreateLate(Activity activity) {
        if (!enabled) {
            EsLog.d("AutoAssistantMain", "aut enable false");
            return;
        }
        AssistantManager.getInstance().dispatchCreateLate(activity);
    }

    public static void dispatchDestroy(Activity activity) {
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchDestroy(activity);
    }

    public static void dispatchDestroyLate(Activity activity) {
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchDestroyLate(activity);
    }

    public static void dispatchPause(Activity activity) {
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchPause(activity);
    }

    public static void dispatchPauseLate(Activity activity) {
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchPauseLate(activity);
    }

    public static void dispatchResume(Activity activity) {
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchResume(activity);
    }

    public static void dispatchResumeLate(Activity activity) {
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchResumeLate(activity);
    }

    public static void dispatchCreate(Activity activity) {
        if (!enabled) {
            EsLog.d("AutoAssistantMain", "aut enable false");
            return;
        }
        AssistantManager.getInstance().dispatchCreate(activity);
    }

    public static void dispatchSaveInstance(Activity activity,Bundle bundle){
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchSaveInstance(activity,bundle);
    }

    /**
     * The window object and params go to dispatchAddToDisplay unchanged, and a null params makes
     * it return at once.
     */
    public static void dispatchAddToDisplay(String packageName,Object windowInstance ,Object params){
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchAddToDisplay(packageName,windowInstance,params);
    }
    public static void dispatchConfigurationChanged(Activity activity, Configuration newConfig){
        if (!enabled) {
            return;
        }
        AssistantManager.getInstance().dispatchConfigurationChanged(activity,newConfig);
    }
}
