/*
 * Fans out activity lifecycle, startActivity, window-add, save-state and configuration events to
 * the registered AppHook modules. One lazily built singleton owns the module list, and every
 * dispatch reads that list. Each dispatch walks the list in registration order. It calls the
 * matching callback only on modules whose handlesPackage accepts the package name, which is the
 * activity's own or the one passed in. dispatchAddToDisplay first digs the decor view out of a
 * window object by reflection and stops, with a log, at a missing step.
 */
package com.pelvorix.vbox.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FieldAccessor;

import java.util.ArrayList;
import java.util.List;

public class AssistantManager {
    private static AssistantManager instance;

    /**
     * Registration order is dispatch order. A module added during a dispatch loop would change the
     * list while the loop iterates it.
     */
    private List<AppHook> modules;

    private AssistantManager() {
        modules = new ArrayList<>();
    }

    /**
     * The first hook is added unchecked. After that, a hook is skipped only when an existing
     * module has a non-null id equal to its id. With ids "x" and null registered, another null id
     * is added, while "x" is skipped. hook must be non-null once the list is non-empty, since
     * hook.getId() is called.
     */
    public void addModule(AppHook hook) {

        if (modules.size() == 0) {
            modules.add(hook);
            return;
        }
        for (AppHook appHook : modules) {
            if (appHook.getId() != null && appHook.getId().equals(hook.getId())) {
                return;
            }
        }
        modules.add(hook);
    }

    /**
     * Calls onCreateLate instead of onCreate. Which of the two runs first depends on when the
     * caller invokes each dispatch. The same holds for the other Late variants.
     */
    public void dispatchCreateLate(Activity activity) {
        EsLog.e("AssistantManager", "create:" + activity);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onCreateLate(activity);
        }
    }

    public void dispatchDestroy(Activity activity) {
        EsLog.e("AssistantManager", "destroy:" + activity);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onDestroy(activity);
        }

    }

    public void dispatchDestroyLate(Activity activity) {
        // Logs the same "destroy:" text as dispatchDestroy, so the log alone cannot tell the two
        // apart.
        EsLog.e("AssistantManager", "destroy:" + activity);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onDestroyLate(activity);
        }

    }

    public void dispatchPause(Activity activity) {
        // Logs only the simple class name, while the create, destroy and resume dispatches log the
        // whole activity.
        EsLog.e("AssistantManager", "pause:" + activity.getClass().getSimpleName());
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onPause(activity);
        }
    }

    public void dispatchPauseLate(Activity activity) {
        EsLog.e("AssistantManager", "pause:" + activity.getClass().getSimpleName());
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onPauseLate(activity);
        }
    }

    public void dispatchResume(Activity activity) {
        EsLog.e("AssistantManager", "resume:" + activity);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onResume(activity);
        }
    }

    public void dispatchResumeLate(Activity activity) {
        EsLog.e("AssistantManager", "resume:" + activity);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onResumeLate(activity);
        }
    }

    public static AssistantManager getInstance() {
        if (instance == null) {
            synchronized (AssistantManager.class) {
                if (instance == null) {
                    instance = new AssistantManager();
                }
            }
        }
        return instance;
    }

    /**
     * No activity is available here, so modules are matched by the packageName argument, and each
     * gets the same Intent object.
     */
    public void dispatchStartActivity(String packageName, Intent intent) {
        EsLog.e("AssistantManager", "startActivity:" + intent);
        for (AppHook module : modules) {
            if (!module.handlesPackage(packageName)) {
                continue;
            }
            module.onStartActivity(intent);
        }
    }

    public void dispatchCreate(Activity activity) {
        EsLog.e("AssistantManager", "create:" + activity);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onCreate(activity);
        }
    }
    /**
     * A null params ends the dispatch before any reflection. On the other paths, the modules
     * receive the decor view together with the unchanged params.
     */
    public void dispatchAddToDisplay(String packageName,Object windowIm ,Object params) {

        if (params == null) {
            return;
        }
        View decorView = null;
        Object mViewAncestor = null;
        // A failed field read is caught, which leaves mViewAncestor null, so the dispatch ends at
        // the null check below.
        Exception e = null;
        if (windowIm != null && windowIm.getClass().getSimpleName().contains("ColorW")) {
            Class<?> clsColoWindow = windowIm.getClass().getSuperclass();
            try {
                mViewAncestor = FieldAccessor.on(windowIm).get("mViewAncestor");
            } catch (Exception e1) {
                e = e1;
            }
        } else {
            try {
                mViewAncestor = FieldAccessor.on(windowIm).get("mViewAncestor");
            } catch (Exception e1) {
                e = e1;
            }
        }

        if (mViewAncestor == null) {

            EsLog.d("pager-addToDisplay", "mViewAncestor null !!!!!");
            return;
        }

        // Modules run only when the holder's class has a superclass. A holder that is a plain
        // Object ends the dispatch without any log.
        Class<?> clsViewRootImpl = mViewAncestor.getClass() != null ? mViewAncestor.getClass().getSuperclass() : null;
        if (clsViewRootImpl != null) {
            Object rootView = null;

            // mViewAncestor is a reference holder; "get" yields the ViewRootImpl
            try {
                // Any reflection failure is swallowed and leaves rootView null, which is then
                // logged and ends the dispatch.
                rootView = FieldAccessor.on(mViewAncestor).call("get").get();
            } catch (Exception e1) {
            }
            if (rootView == null) {
                EsLog.d("pager-addToDisplay", "ViewRootImpl null !!!!!");
                return;
            }
            try {
                // The cast sits inside the try, so a non-View result is caught and treated like a
                // missing view.
                decorView = (View) FieldAccessor.on(rootView).call("getView").get();
            } catch (Exception e1) {
            }
            if (decorView == null) {
                EsLog.d("pager-addToDisplay", "view null !!!!!");
                return;
            }

            for (AppHook module : modules) {
                if (!module.handlesPackage(packageName)) {
                    continue;
                }
                module.onAddToDisplay(decorView, params);
            }
        }
    }
    /**
     * Every handling module receives the same Bundle instance in turn.
     */
    public void dispatchSaveInstance(Activity activity,Bundle bundle){
        EsLog.e("AssistantManager", "saveinstance:" + activity);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onSaveInstanceState(activity,bundle);
        }

    }
    public void dispatchConfigurationChanged(Activity activity, Configuration newConfig){
        EsLog.e("AssistantManager", "ActivityConfigurationChanged:" + activity +" cfg:"+newConfig);
        for (AppHook module : modules) {
            if (!module.handlesPackage(activity.getPackageName())) {
                continue;
            }
            module.onConfigurationChanged(activity,newConfig);
        }
    }
}
