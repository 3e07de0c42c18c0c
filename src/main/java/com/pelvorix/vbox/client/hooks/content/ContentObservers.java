/*
 * Keeps, per URI string, the observers an app registered, and rewrites content-service URIs onto
 * the stub provider authority of the current package. Registration rewrites args[0] and records
 * the observer under the original URI. notifyChange rewrites the URI or URI array the same way,
 * and also calls onChange directly on each observer recorded for those URIs. Unregistration
 * removes the observer from the stored sets. Both rewrite paths return null when
 * checkPermissionForPackage yields -1, which the hooks treat as dropping the call.
 */
package com.pelvorix.vbox.client.hooks.content;

import android.net.Uri;
import android.os.Build;

import com.pelvorix.vbox.client.VirtualClient;
import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.client.stub.StubConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.os.LocalUserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ContentObservers {

    /**
     * Keys are Uri.toString of the URI as the app passed it, before rewriting, so notifyChange
     * matches observers only by that exact string. The concurrent map and copy-on-write sets let
     * hook calls on different threads add and iterate without locking.
     */
    private static ConcurrentHashMap<String, CopyOnWriteArraySet<Object>> observersByUri = new ConcurrentHashMap<>();

    public static Object[] adjustNotifyChangeArgs(Object[] args) {
        int userId;
        int stubId;
        String authority;
        String packageName = VirtualClient.getCurrentPackage();

        Uri uri;
        Uri[] uris;
        // From Android R, args[0] may be a Uri array. Each of its elements is used for the
        // lookup, and the rewrite keeps the array form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && args[0] instanceof Uri[]) {
            uris = (Uri[])args[0];
        } else {
            uris = new Uri[]{(Uri) args[0]};
        }
        uri = uris[0];

        // args[2] and args[4] are unboxed as selfChange and the user id handed to each onChange; a
        // null in either position would throw here.
        boolean selfChange = (boolean) args[2];
        int userId2 = (int) args[4];

        // isUriAccessible returns true for every input, so this branch is always taken; only the
        // first URI is passed to it.
        if (isUriAccessible(packageName, uri)) {
            EsLog.e("DM_invoke", "notifyChange call");

            // redirect the call to the stub provider of this package
            userId = LocalUserHandle.myUserId();
            // The result selects the stub authority; -1 means none exists, and null is returned so
            // the hook skips the call.
            stubId = ActivityManagerClient.getInstance().checkPermissionForPackage(packageName, packageName, userId);
            if (stubId == -1) {
                return null;
            }
            authority = StubConfig.getAuthority(stubId);
            // The same test as above decides whether args[0] stays an array, so the rewritten
            // value keeps the shape the service expects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && args[0] instanceof Uri[]) {
                Uri[] stubUris = new Uri[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    stubUris[i] = toStubUri(authority, uris[i]);
                }
                args[0] = stubUris;
            }
            else {
                args[0] = toStubUri(authority, uri);
            }
            //notify observers
            for (Uri changedUri : uris) {
                CopyOnWriteArraySet<Object> observers = observersByUri.get(changedUri.toString());
                if (observers == null) {
                    continue;
                }
                Iterator<Object> it = observers.iterator();
                while (it.hasNext()) {
                    Object o = it.next();
                    Class clazz = o.getClass();

                    try {
                        // getDeclaredMethod searches only the observer's own class, so an onChange
                        // inherited from a superclass raises NoSuchMethodException, which is
                        // printed and skipped. Exceptions thrown inside onChange arrive as
                        // InvocationTargetException and are likewise only printed.
                        Method onChangeMethod = clazz.getDeclaredMethod("onChange", boolean.class, Uri.class, int.class);
                        onChangeMethod.setAccessible(true);
                        onChangeMethod.invoke(o, selfChange, changedUri, userId2);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return args;
    }

    /**
     * The original authority and path go on under the stub authority, so that a change reaches
     * only the observers of that URI (and of its parents that take descendants).
     */
    private static Uri toStubUri(String authority, Uri uri) {
        String path = uri.getEncodedPath();
        return Uri.parse("content://" + authority + "/" + uri.getEncodedAuthority() + (path == null ? "" : path));
    }

    private static boolean isUriAccessible(String packageName, Uri uri) {
        return true;
    }

    /**
     * Removes args[0] from every observer set that contains it. When args[0] is an
     * Integer, sets whose size is not greater than its value are skipped.
     */
    public static void adjustUnregisterObserverArgs(Object[] args) {

        EsLog.e("DM_invoke", "unregisterContentObserver call");
        for (Map.Entry<String, CopyOnWriteArraySet<Object>> entry : observersByUri.entrySet()) {
            CopyOnWriteArraySet<Object> observers = entry.getValue();
            if (observers == null || observers.size() <= 0) {
                continue;
            }

            // With an Integer argument the set size is compared with it. For a value of 2, a set
            // of two observers is skipped and a set of three has the value removed.
            if (args[0] instanceof Integer) {
                if (observers.size() <= ((Integer)args[0]).intValue()) {
                    continue;
                }
            } else {
                if (observers.size() == 0) {
                    continue;
                }
            }
            // Removal goes by equals on the argument; sets left empty stay in the map.
            observers.remove(args[0]);
        }
    }

    public static Object[] adjustRegisterObserverArgs(Object[] args) {
        int userId;
        int stubId;
        String authority;
        String packageName = VirtualClient.getCurrentPackage();
        Uri uri = (Uri) args[0];
        Object observer = args[2];

        if (isUriAccessible(packageName, uri)) {
            EsLog.e("DM_invoke", "registerContentObserver call");

            // redirect the registration to the stub provider of this package
            userId = LocalUserHandle.myUserId();
            stubId = ActivityManagerClient.getInstance().checkPermissionForPackage(packageName, packageName, userId);
            if (stubId == -1) {
                return null;
            }
            authority = StubConfig.getAuthority(stubId);
            args[0] = toStubUri(authority, uri);

            //save observer
            CopyOnWriteArraySet<Object> observers = observersByUri.get(uri.toString());
            if (observers == null) {
                observers = new CopyOnWriteArraySet<>();
                // putIfAbsent covers another thread creating the set between the get and here;
                // that set is then used, so neither registration is lost.
                CopyOnWriteArraySet<Object> existing = observersByUri.putIfAbsent(uri.toString(), observers);
                if (existing != null) {
                    observers = existing;
                }
            }

            // A set holds each observer once, so registering the same observer twice leaves a
            // single entry.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
        return args;
    }
}
