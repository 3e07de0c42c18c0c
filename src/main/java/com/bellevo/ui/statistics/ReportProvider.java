/*
 * Forwards a report intent across processes as a content provider call, then starts it as a
 * service in this app's process. requestReport sends the "report_event" method with the intent
 * under the "intent" key. call receives it, and doReport starts the intent only if its component
 * belongs to this app's package. The other provider operations return null or 0, so the provider
 * does its work only through call.
 */
package com.bellevo.ui.statistics;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.pelvorix.vbox.client.activity.ProxyNode;
import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.client.stub.StubConfig;
import com.bellevo.ui.inf.LibApplication;

public class ReportProvider extends ContentProvider {
    /**
     * Authority the ProxyNode call is addressed to; it has to match the authority this provider is
     * registered under, or requestReport reaches no provider.
     */
    private static String reportAuth = StubConfig.AUTHORITY_PREFIX + ".ReportProvider";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static void requestReport(Intent intent) {
        ProxyNode.Builder builder = new ProxyNode.Builder(VirtualCore.get().getContext(), reportAuth);
        builder.method("report_event");
        builder.addArg("intent", intent);
        builder.call();
    }


    /**
     * Returns without starting anything when the bundle, its "intent" parcelable or its component
     * is missing, or when the component's package differs from this app's package name.
     */
    private void doReport(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Intent intent = bundle.getParcelable("intent");
        if (intent == null) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null
                || !LibApplication.getLibApp().getPackageName().equals(component.getPackageName())) {
            return;
        }
        // API 26 and later limit starting services from the background, so there the intent is
        // started as a foreground service.
        if (Build.VERSION.SDK_INT >= 26) {
            LibApplication.getLibApp().startForegroundService(intent);
        } else {
            LibApplication.getLibApp().startService(intent);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("report_event".equals(method)) {
            doReport(extras);
        }
        // The report is handled first, and the base class result is then returned for every method
        // name, including "report_event".
        return super.call(method, arg, extras);
    }
}
