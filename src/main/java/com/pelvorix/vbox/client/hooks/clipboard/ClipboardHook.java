/*
 * Builds a hook over the host's clipboard service and puts the hook's proxy where the
 * ClipboardManager keeps its service reference. The constructor fetches the real service through
 * createService. install then writes the proxy back into the same place that service was read
 * from. On Oreo and later that is an instance field of the ClipboardManager: the Samsung-named
 * field when it exists, otherwise the standard one. Before Oreo it is the static sService field.
 * addHooks registers hooks by name for the clipboard calls, with all but getPrimaryClip added only
 * from API 18.
 */
package com.pelvorix.vbox.client.hooks.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.pelvorix.vbox.bundle.utils.FeatureGate;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.client.hooks.base.BaseHook;
import com.pelvorix.vbox.client.hooks.base.InterfaceBinder;
import com.pelvorix.vbox.client.hooks.base.NamedHook;

import openref.android.content.ClipboardManagerOreo;
import openref.android.content.ClipboardManagerOreoSamsung;

public class ClipboardHook extends BaseHook {
    /**
     * Reads the live service from the same field that install later overwrites, so the hook wraps
     * what the manager currently holds; a non-null ClipboardManagerOreoSamsung.sService is the
     * test for the Samsung field.
     */
    private static IInterface createService() {
        if (FeatureGate.isOreo()) {
            ClipboardManager clipboardManager = (ClipboardManager) VirtualCore.get().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Samsung builds keep the service in a differently named field
            if (ClipboardManagerOreoSamsung.sService != null) {
                return ClipboardManagerOreoSamsung.sService.get(clipboardManager);
            }
            return ClipboardManagerOreo.mService.get(clipboardManager);
        }
        // Before Oreo the service comes from the static getService call rather than from a manager
        // instance.
        return openref.android.content.ClipboardManager.getService.call();
    }

    public ClipboardHook() {
        super(createService(), Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void install() throws Throwable {
        // super.install runs first so that getBinder returns the installed binder, whose proxy is
        // then written into the manager below.
        super.install();
        if (FeatureGate.isOreo()) {
            ClipboardManager clipboardManager = (ClipboardManager) VirtualCore.get().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (ClipboardManagerOreoSamsung.sService != null) {
                ClipboardManagerOreoSamsung.sService.set(clipboardManager, ((InterfaceBinder) getBinder()).getProxy());
            } else {
                ClipboardManagerOreo.mService.set(clipboardManager, ((InterfaceBinder) getBinder()).getProxy());
            }

        } else {
            openref.android.content.ClipboardManager.sService.set(((InterfaceBinder) getBinder()).getProxy());
        }
    }

    @Override
    protected void addHooks() {
        super.addHooks();
        addHook(new NamedHook("getPrimaryClip"));
        // Below API 18 only getPrimaryClip is hooked.
        if (Build.VERSION.SDK_INT >= 18) {
            addHook(new NamedHook("setPrimaryClip"));
            addHook(new NamedHook("getPrimaryClipDescription"));
            addHook(new NamedHook("hasPrimaryClip"));
            addHook(new NamedHook("addPrimaryClipChangedListener"));
            addHook(new NamedHook("removePrimaryClipChangedListener"));
            addHook(new NamedHook("hasClipboardText"));
        }
    }


}
