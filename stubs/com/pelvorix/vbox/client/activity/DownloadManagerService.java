package com.pelvorix.vbox.client.activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.parcel.ESDownloadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine stand-in: the engine's record of the clones' downloads, which keeps each clone to its own
 * rows of the downloads provider. The records live in this process (the stand-in's server runs in
 * the app's own process).
 */
public class DownloadManagerService {
    private static final DownloadManagerService sService = new DownloadManagerService();
    private final Remote remote = new Remote();

    public static DownloadManagerService getService() {
        return sService;
    }

    public Remote getRemote() {
        return remote;
    }

    /**
     * Null for a package that is not cloned.
     */
    public static Session forPackage(String packageName) {
        return VirtualCore.get().getInstalledAppInfo(packageName, 0) == null ? null : new Session(packageName);
    }

    /**
     * The server side: every clone's download requests.
     */
    public static class Remote {
        private final List<ESDownloadRequest> requests = new ArrayList<>();

        /**
         * Adds all requests to out and returns how many there are.
         */
        public synchronized int getRequests(int userId, int known, List<ESDownloadRequest> out) throws RemoteException {
            out.addAll(requests);
            return requests.size();
        }

        public synchronized void addRequest(int userId, ESDownloadRequest request) throws RemoteException {
            requests.add(request);
        }

        synchronized void remove(String packageName, long id) {
            requests.removeIf(request -> request.id == id && packageName.equals(request.packageName));
        }
    }

    /**
     * One clone's view of the downloads. The provider's rows are filtered by package after a query,
     * so the stand-in adds no condition to it, takes every insert and leaves each to the provider.
     */
    public static class Session {
        private final String packageName;

        Session(String packageName) {
            this.packageName = packageName;
        }

        public void removeRequest(long id) {
            sService.remote.remove(packageName, id);
        }

        public void removeRequests(long[] ids) {
            for (long id : ids) {
                removeRequest(id);
            }
        }

        public void bindArgs(Object[] args, int selectionIndex, int selectionArgsIndex) {
        }

        public ContentValues filterValues(ContentValues values, String hostPackage) {
            return values;
        }

        /**
         * False: the insert is the provider's, and the caller records it.
         */
        public boolean handleInsert(Context context, ContentValues values, long id) {
            return false;
        }

        public void onInserted(ContentValues values, long id, String packageName) {
        }
    }
}
