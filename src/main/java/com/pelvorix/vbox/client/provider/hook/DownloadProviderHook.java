/*
 * Adapts the download content provider for apps running inside the virtual environment. initHooks
 * picks argument positions per API level and installs one BaseProviderHook subclass per provider
 * method. BaseProviderHook.beforeCall records the caller's package in a thread-local, substitutes
 * the host package into the call, redirects all_downloads URIs, then hands off to handleCall. The
 * insert, update and delete hooks rewrite ContentValues before the call, and in afterCall they add
 * or remove entries in the DownloadManagerService session and the remote request list. The query
 * hook uses that remote list to drop rows of other packages from the returned cursor.
 */
package com.pelvorix.vbox.client.provider.hook;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvorix.vbox.client.install.VirtualCore;
import com.pelvorix.vbox.client.activity.DownloadManagerService;
import com.pelvorix.vbox.client.activity.DownloadManagerService.Session;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.parcel.ESDownloadRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import openref.android.providers.Downloads;

public class DownloadProviderHook extends ContentProviderHook {
    private static String TAG = "DownloadProviderHookOuter";

    public DownloadProviderHook(Context context, IInterface iInterface) {
        super(context, iInterface);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void initHooks() {
        // From API 18 each provider method takes the calling package as argument 0, so every index
        // here is one higher than in the else branch. For example, UpdateHook(0, 2, 5, 1, 4) means
        // package at 0, values at 2, at least 5 arguments, URI at 1 and selection arguments at 4.
        if (Build.VERSION.SDK_INT >= 18) {
            this.hooks.put("bulkInsert", new BulkInsertHook(0, 1, 2, 3));
            this.hooks.put("update", new UpdateHook(0, 2, 5, 1, 4));
            this.hooks.put("insert", new InsertHook(0, 1, 2, 3));
            this.hooks.put("delete", new DeleteHook(0, 4, 1, 3));
            this.hooks.put("query", new QueryHook(0, 1, 5, 3, 4));
            this.hooks.put("openFile", new FileOpenHook(0, 3, 1));
            this.hooks.put("openAssetFile", new FileOpenHook(0, 3, 1));
            this.hooks.put("openTypedAssetFile", new FileOpenHook(0, 4, 1));
            // canonicalize and uncanonicalize are hooked only above API 18; they reuse
            // FileOpenHook, which does only the base package and URI handling.
            if (Build.VERSION.SDK_INT > 18) {
                this.hooks.put("canonicalize", new FileOpenHook(0, 2, 1));
                this.hooks.put("uncanonicalize", new FileOpenHook(0, 2, 1));
            }
        } else {
            // Below API 18 there is no package argument, so -1 turns package substitution off and
            // the caller falls back to the current virtual package.
            this.hooks.put("bulkInsert", new BulkInsertHook(-1, 0, 1, 2));
            this.hooks.put("update", new UpdateHook(-1, 1, 4, 0, 3));
            this.hooks.put("insert", new InsertHook(-1, 0, 1, 2));
            this.hooks.put("delete", new DeleteHook(-1, 3, 0, 2));
            this.hooks.put("query", new QueryHook(-1, 0, 4, 2, 3));
            this.hooks.put("openFile", new FileOpenHook(-1, 2, 0));
            this.hooks.put("openAssetFile", new FileOpenHook(-1, 2, 0));
            this.hooks.put("openTypedAssetFile", new FileOpenHook(-1, 3, 0));
        }
        // getType has no package argument on any level, with its URI at 0 and at least one
        // argument needed; it sits after the branches so both levels get it.
        this.hooks.put("getType", new BaseProviderHook(-1, 0, 1));
    }

    /**
     * Non-file URIs, including null, come back at once; a file URI is only logged, so the same Uri
     * is returned in every case.
     */
    private static Uri checkFileUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        EsLog.d(TAG, " path: %s maybe need to get real path to check DETERMINED!!!!!", uri.getPath());
        return uri;
    }

    /**
     * Works on a copy so the caller's ContentValues is not changed; if anything throws, the
     * original object is returned unmodified.
     */
    private static ContentValues replaceNotificationPackage(Context context, ContentValues contentValues) {
        try {
            ContentValues copy = new ContentValues(contentValues);
            // The notification package is rewritten only when the key is present; whatever package
            // the caller put there becomes the host package.
            if (copy.containsKey("notificationpackage")) {
                copy.put("notificationpackage", VirtualCore.get().getHostPackage());
            }
            for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value != null && (value instanceof String)) {
                    String text = (String) value;
                    if (text.startsWith("file")) {
                        copy.put(key, checkFileUri(Uri.parse(text)).toString());
                    }
                }
            }
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return contentValues;
        }
    }

    /**
     * Returns null for null input or when any element is not a valid long, so callers get all ids
     * or none. For example, {"3", "9"} gives [3, 9] and {"3", "x"} gives null; an empty input
     * gives an empty array.
     */
    private static long[] parseLongArray(String[] values) {
        long[] result;
        if (values != null) {
            int length = values.length;
            result = new long[length];
            for (int i = 0; i < length; i++) {
                try {
                    result[i] = Long.parseLong(values[i]);
                } catch (Throwable e) {
                    return null;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Handles update calls. Values are rewritten before the call, and after a successful update
     * that sets the deleted column to 1, the affected downloads are dropped from the caller's
     * session.
     */
    private static class UpdateHook extends BaseProviderHook {
        int selectionArgsIndex;
        int valuesIndex;

        public UpdateHook(int packageArgIndex, int valuesIndex, int minArgCount, int uriArgIndex, int selectionArgsIndex) {
            super(packageArgIndex, uriArgIndex, minArgCount);
            this.valuesIndex = valuesIndex;
            this.selectionArgsIndex = selectionArgsIndex;
        }

        @Override
        protected boolean handleCall(Object who, Method method, Object[] args, Context context, String pkg) {
            EsLog.e(DownloadProviderHook.TAG, "update " + Arrays.toString(args));
            int index = this.valuesIndex;
            // A -1 valuesIndex or a non-ContentValues argument leaves the arguments as they are.
            if (index > -1 && (args[index] instanceof ContentValues)) {
                args[index] = DownloadProviderHook.replaceNotificationPackage(context, (ContentValues) args[index]);
            }
            return super.handleCall(who, method, args, context, pkg);
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object result, Context context) {
            Object deleted;
            String pkg;
            int index;
            // Session bookkeeping runs only when all of these hold: the update changed at least
            // one row, beforeCall recorded the caller's package on this thread, and the values and
            // URI arguments have the expected types. Otherwise the result passes straight through.
            if (!(result instanceof Integer) || args == null || args.length < this.minArgCount || ((Integer) result).intValue() <= 0 || (pkg = this.callingPackage.get()) == null || (index = this.valuesIndex) <= -1 || !(args[index] instanceof ContentValues) || (index = this.uriArgIndex) <= -1 || !(args[index] instanceof Uri)) {
                return super.afterCall(who, method, args, result, context);
            }
            Session session = DownloadManagerService.forPackage(pkg);
            // Only a deleted value that is an Integer equal to 1 counts; a missing session or any
            // other value skips removal.
            if (session != null && (deleted = ((ContentValues) args[this.valuesIndex]).get(Downloads.COLUMN_DELETED.get())) != null && (deleted instanceof Integer) && ((Integer) deleted).intValue() == 1) {
                Uri uri = (Uri) args[this.uriArgIndex];
                boolean useSelection = true;
                try {
                    long id = Long.parseLong(uri.getLastPathSegment());
                    if (id > 0) {
                        session.removeRequest(id);
                        useSelection = false;
                    }
                } catch (Exception e) {
                    // Not a single-item URI; fall back to the selection arguments.
                }
                int argsIndex = this.selectionArgsIndex;
                // The selection arguments are treated as download ids, and argsIndex > 0 excludes
                // index 0. parseLongArray yields null if any argument is not a number, and then
                // nothing is removed.
                if (useSelection && argsIndex > 0 && (args[argsIndex] instanceof String[])) {
                    long[] ids = DownloadProviderHook.parseLongArray((String[]) args[argsIndex]);
                    if (ids != null && ids.length > 0) {
                        session.removeRequests(ids);
                    }
                }
            }
            return super.afterCall(who, method, args, result, context);
        }
    }

    /**
     * Handles query calls. The selection is saved per thread and bound through the session before
     * the call, and afterCall replaces the cursor with a filtered copy.
     */
    private static class QueryHook extends BaseProviderHook {
        /**
         * Holds the selection parsed in handleCall so rewriteCursor, running later on the same
         * thread in afterCall, can read it.
         */
        ThreadLocal<QueryArgs> queryArgsHolder;
        /**
         * Maps download id to request as last fetched from the remote service; syncRequests
         * replaces it with a new map rather than editing it in place.
         */
        Map<Long, ESDownloadRequest> requestsById;
        int selectionArgsIndex = -1;
        int selectionIndex = -1;
        /**
         * Count returned by the previous remote getRequests call, passed back on the next sync.
         */
        int lastSyncCount = 0;

        public QueryHook(int packageArgIndex, int uriArgIndex, int minArgCount, int selectionIndex, int selectionArgsIndex) {
            super(packageArgIndex, uriArgIndex, minArgCount);
            this.selectionIndex = selectionIndex;
            this.selectionArgsIndex = selectionArgsIndex;
            this.queryArgsHolder = new ThreadLocal<>();
            this.requestsById = new HashMap<>();
        }

        private synchronized void syncRequests() {
            try {
                List<ESDownloadRequest> requestList = new ArrayList<>();
                int requests = DownloadManagerService.getService().getRemote().getRequests(0, this.lastSyncCount, requestList);
                // The map is rebuilt when the returned count grew or a request list was returned.
                // Otherwise only the count is updated and the old entries stay.
                if (requests > this.lastSyncCount || !requestList.isEmpty()) {
                    // Builds a fresh map keyed by request id; if two requests share an id, the
                    // later one in the list wins.
                    Map<Long, ESDownloadRequest> map = new HashMap<>();
                    for (ESDownloadRequest request : requestList) {
                        map.put(Long.valueOf(request.id), request);
                    }
                    this.requestsById = map;
                }
                // The count is stored even when the old map was kept; a RemoteException leaves
                // both fields unchanged.
                this.lastSyncCount = requests;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected boolean handleCall(Object who, Method method, Object[] args, Context context, String pkg) {
            // QueryArgs copies the selection arguments, so any later change to args in this call
            // does not alter what rewriteCursor sees.
            QueryArgs parse = QueryArgs.parse(args, this.selectionIndex, this.selectionArgsIndex);
            this.queryArgsHolder.set(parse);
            int argsIndex = this.selectionArgsIndex;
            if (args != null && argsIndex >= 0) {
                int index = this.selectionIndex;
                // The selection slot may hold a plain String or, in the Bundle form of query, a
                // Bundle of query arguments; any other type skips binding.
                if ((args[index] instanceof String) || (args[index] instanceof Bundle)) {
                    String callingPkg = this.callingPackage.get();
                    if (argsIndex >= 0 && callingPkg != null) {
                        Session session = DownloadManagerService.forPackage(callingPkg);
                        if (session != null) {
                            session.bindArgs(args, index, argsIndex);
                        }
                    }
                }
            }
            return super.handleCall(who, method, args, context, pkg);
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object result, Context context) {
            // Only Cursor results are rewritten; any other result, including null, is passed on
            // unchanged.
            return super.afterCall(who, method, args, !(result instanceof Cursor) ? result : rewriteCursor((Cursor) result), context);
        }

        // Copies the rows into a new cursor, leaving out downloads recorded for other packages.
        private Cursor rewriteCursor(Cursor cursor) {
            String notificationClass;
            // A missing query record or caller package returns the original cursor unfiltered.
            QueryArgs queryArgs = this.queryArgsHolder.get();
            String pkg = this.callingPackage.get();
            if (queryArgs == null || pkg == null) {
                return cursor;
            }
            // A notification class filter applies only when the selection, with spaces removed, is
            // exactly notificationclass=?. Its first selection argument is then the class, so
            // notificationclass = ? with {"a.B"} filters by a.B.
            if (TextUtils.isEmpty(queryArgs.selection) || !TextUtils.equals("notificationclass=?", queryArgs.selection.replaceAll(" ", ""))) {
                notificationClass = null;
            } else {
                String[] selectionArgs = queryArgs.selectionArgs;
                if (selectionArgs == null || selectionArgs.length <= 0) {
                    notificationClass = null;
                } else {
                    notificationClass = selectionArgs[0];
                }
            }
            // An empty cursor, or one without an _id column, is returned as is, since rows cannot
            // be matched to requests without ids.
            int count = cursor.getCount();
            if (count <= 0) {
                return cursor;
            }
            int columnCount = cursor.getColumnCount();
            ArrayList<String> columnNames = new ArrayList<>();
            int idColumn = -1;
            for (int column = 0; column < columnCount; column++) {
                String columnName = cursor.getColumnName(column);
                if (TextUtils.equals("_id", columnName)) {
                    idColumn = column;
                }
                columnNames.add(columnName);
            }
            if (idColumn < 0) {
                return cursor;
            }
            // Refreshed only after those early exits, so the remote service is contacted just for
            // queries whose rows might need filtering.
            syncRequests();
            // The original row count is only the initial capacity; the new cursor holds just the
            // kept rows and keeps the original for closing and observer forwarding.
            DelegatingCursor delegatingCursor = new DelegatingCursor(columnNames.toArray(new String[columnNames.size()]), count, cursor);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                ESDownloadRequest request = null;
                synchronized (this.requestsById) {
                    request = this.requestsById.get(Long.valueOf(id));
                }
                // A row is kept when no request is recorded for its id. It is also kept when the
                // request belongs to the calling package and either no class filter is set or the
                // classes match. For example, a row whose id 7 is recorded for another package is
                // dropped.
                if (request == null || (TextUtils.equals(request.packageName, pkg) && (TextUtils.isEmpty(notificationClass) || TextUtils.equals(request.notificationClass, notificationClass)))) {
                    MatrixCursor.RowBuilder newRow = delegatingCursor.newRow();
                    for (int column = 0; column < columnNames.size(); column++) {
                        // Type codes follow Cursor.FIELD_TYPE_*: 0 null, 1 integer, 2 float, 3
                        // string, 4 blob; any other code only logs and adds no value for that
                        // column.
                        int type = cursor.getType(column);
                        if (type != 0) {
                            if (type != 1) {
                                if (type != 2) {
                                    if (type == 3) {
                                        newRow.add(cursor.getString(column));
                                    } else if (type != 4) {
                                        EsLog.d(DownloadProviderHook.TAG, " cursor value type %d", type);
                                    } else {
                                        newRow.add(cursor.getBlob(column));
                                    }
                                } else {
                                    newRow.add(Float.valueOf(cursor.getFloat(column)));
                                }
                            } else {
                                newRow.add(Long.valueOf(cursor.getLong(column)));
                            }
                        } else {
                            newRow.add(null);
                        }
                    }
                }
            }
            // Both cursors are rewound to before the first row, so the caller starts iterating
            // from the beginning.
            cursor.moveToPosition(-1);
            delegatingCursor.moveToPosition(-1);
            EsLog.d("DownloadProviderHook", "download query replaced new count=%d original count=%d ", delegatingCursor.getCount(), cursor.getCount());
            return delegatingCursor;
        }
    }

    /**
     * Snapshot of a query's selection string and arguments, taken either from plain arguments or
     * from a Bundle.
     */
    private static class QueryArgs {
        public String selection;
        public String[] selectionArgs;

        /**
         * Both indexes must be non-negative, otherwise both fields stay null. A Bundle in the
         * selection slot overrides any plain values, and a missing selection in it becomes the
         * empty string.
         */
        public static QueryArgs parse(Object[] args, int selectionIndex, int selectionArgsIndex) {
            String[] values = null;
            String text = null;
            if (args != null && selectionIndex >= 0 && selectionArgsIndex >= 0) {
                text = !(args[selectionIndex] instanceof String) ? null : (String) args[selectionIndex];
                if (args[selectionArgsIndex] instanceof String[]) {
                    values = (String[]) args[selectionArgsIndex];
                }
                if (args[selectionIndex] instanceof Bundle) {
                    Bundle bundle = (Bundle) args[selectionIndex];
                    text = bundle.getString("android:query-arg-sql-selection", "");
                    values = bundle.getStringArray("android:query-arg-sql-selection-args");
                }
            }
            QueryArgs queryArgs = new QueryArgs();
            queryArgs.selection = text;
            // Null or empty argument arrays leave selectionArgs null; otherwise a copy is stored,
            // so later edits to the caller's array do not show here.
            if (!(values == null || values.length <= 0)) {
                queryArgs.selectionArgs = new String[values.length];
                System.arraycopy(values, 0, queryArgs.selectionArgs, 0, values.length);
            }
            return queryArgs;
        }
    }

    /**
     * MatrixCursor holding the filtered rows that also owns the cursor it was built from. close
     * closes both, and observer registrations are forwarded so change notifications on the
     * original reach observers of the copy.
     */
    private static class DelegatingCursor extends MatrixCursor {
        Cursor delegate;

        public DelegatingCursor(String[] columnNames) {
            super(columnNames);
        }

        public DelegatingCursor(String[] columnNames, int initialCapacity) {
            super(columnNames, initialCapacity);
        }

        public DelegatingCursor(String[] columnNames, int initialCapacity, Cursor cursor) {
            this(columnNames, initialCapacity);
            this.delegate = cursor;
        }

        public DelegatingCursor(String[] columnNames, Cursor cursor) {
            this(columnNames);
            this.delegate = cursor;
        }

        @Override
        public void close() {
            // The delegate is cleared after closing, so a second close does not close it again.
            super.close();
            Cursor cursor = this.delegate;
            if (cursor != null) {
                cursor.close();
                this.delegate = null;
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            super.registerDataSetObserver(dataSetObserver);
            Cursor cursor = this.delegate;
            if (cursor != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            super.unregisterDataSetObserver(dataSetObserver);
            Cursor cursor = this.delegate;
            if (cursor != null) {
                cursor.unregisterDataSetObserver(dataSetObserver);
            }
        }

        @Override
        public void registerContentObserver(ContentObserver contentObserver) {
            super.registerContentObserver(contentObserver);
            Cursor cursor = this.delegate;
            if (cursor != null) {
                cursor.registerContentObserver(contentObserver);
            }
        }

        @Override
        public void unregisterContentObserver(ContentObserver contentObserver) {
            super.unregisterContentObserver(contentObserver);
            Cursor cursor = this.delegate;
            if (cursor != null) {
                cursor.unregisterContentObserver(contentObserver);
            }
        }
    }

    /**
     * Applies only the shared package and URI handling of BaseProviderHook to file, asset and
     * canonicalize calls.
     */
    private static class FileOpenHook extends BaseProviderHook {
        private FileOpenHook(int packageArgIndex, int minArgCount, int uriArgIndex) {
            super(packageArgIndex, uriArgIndex, minArgCount);
        }
    }

    private static class InsertHook extends BaseProviderHook {
        /**
         * Request built in handleCall and completed in afterCall; kept per thread so concurrent
         * inserts do not mix their requests.
         */
        ThreadLocal<ESDownloadRequest> requestHolder = new ThreadLocal<>();
        int valuesIndex;

        public InsertHook(int packageArgIndex, int uriArgIndex, int valuesIndex, int minArgCount) {
            super(packageArgIndex, uriArgIndex, minArgCount);
            this.valuesIndex = valuesIndex;
        }

        @Override
        protected boolean handleCall(Object who, Method method, Object[] args, Context context, String pkg) {
            EsLog.e("download-insert", "args1 " + Arrays.toString(args));
            // Cleared first so a call without ContentValues cannot reuse a request from an earlier
            // insert on this thread.
            this.requestHolder.set(null);
            int index = this.valuesIndex;
            if (index > -1 && (args[index] instanceof ContentValues)) {
                ContentValues contentValues = (ContentValues) args[index];
                String uriString = contentValues.getAsString("uri");
                // A download URI containing that host switches the package used for the session
                // lookup and handleCall. callingPackage, which recordRequest reads, keeps the
                // original caller.
                if (uriString != null && uriString.contains("android.clients.google.com")) {
                    pkg = "com.android.vending";
                }
                // Recorded from the values before replacement, so the request keeps the caller's
                // own notification package and class.
                recordRequest(contentValues);
                ContentValues replaced = DownloadProviderHook.replaceNotificationPackage(context, contentValues);
                Session session = DownloadManagerService.forPackage(pkg);
                if (session != null) {
                    // The session may further change the values for the host package, or return
                    // null to reject the insert.
                    replaced = session.filterValues(replaced, VirtualCore.get().getHostPackage());
                    if (replaced == null) {
                        // Rejected insert: answer with an invalid download URI instead of calling the provider.
                        setResult(Uri.parse("content://downloads/my_downloads/-1"));
                        return true;
                    }
                }
                // The rewritten values replace the argument, and afterCall later reads this same
                // object from args.
                args[this.valuesIndex] = replaced;
            }
            EsLog.e("download-insert", "args2 " + Arrays.toString(args));
            return super.handleCall(who, method, args, context, pkg);
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object result, Context context) {
            EsLog.e("download-insert", "args3 " + Arrays.toString(args));
            // Bookkeeping needs both a Uri result and a caller package recorded in beforeCall; a
            // null or non-Uri result skips it.
            String pkg = this.callingPackage.get();
            if ((result instanceof Uri) && pkg != null) {
                int index = this.valuesIndex;
                if (index > -1 && (args[index] instanceof ContentValues)) {
                    Session session = DownloadManagerService.forPackage(pkg);
                    if (session != null) {
                        ContentValues contentValues = (ContentValues) args[this.valuesIndex];
                        long id = Long.parseLong(((Uri) result).getLastPathSegment());
                        // When the session does not handle the insert itself, the request is sent
                        // to the remote service with the new id and the session is told about the
                        // insert.
                        if (!session.handleInsert(context, contentValues, id)) {
                            finishDownload(id);
                            session.onInserted(contentValues, id, pkg);
                        }
                    }
                }
            }
            EsLog.e("download-insert", "args4 " + Arrays.toString(args));
            return super.afterCall(who, method, args, result, context);
        }

        /**
         * Puts the caller package and whichever of the three notification fields are present into
         * a new request for this thread.
         */
        private void recordRequest(ContentValues contentValues) {
            ESDownloadRequest request = new ESDownloadRequest();
            request.packageName = this.callingPackage.get();
            if (contentValues.containsKey("notificationclass")) {
                request.notificationClass = contentValues.getAsString("notificationclass");
            }
            if (contentValues.containsKey("notificationpackage")) {
                request.notificationPkg = contentValues.getAsString("notificationpackage");
            }
            if (contentValues.containsKey("notificationextras")) {
                request.notificationextras = contentValues.getAsString("notificationextras");
            }
            this.requestHolder.set(request);
        }

        /**
         * Relies on handleCall having stored a request on this same thread before the call. The
         * request gets the provider-assigned id and is added remotely; a RemoteException is only
         * printed.
         */
        private void finishDownload(long id) {
            ESDownloadRequest request = this.requestHolder.get();
            request.id = id;
            try {
                DownloadManagerService.getService().getRemote().addRequest(0, request);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites each ContentValues of a bulk insert in place in the array; no session bookkeeping
     * follows the call.
     */
    private static class BulkInsertHook extends BaseProviderHook {
        int valuesIndex;

        private BulkInsertHook(int packageArgIndex, int uriArgIndex, int valuesIndex, int minArgCount) {
            super(packageArgIndex, uriArgIndex, minArgCount);
            this.valuesIndex = valuesIndex;
        }

        @Override
        protected boolean handleCall(Object who, Method method, Object[] args, Context context, String pkg) {
            ContentValues[] contentValuesArr;
            int index = this.valuesIndex;
            if (index > -1 && (args[index] instanceof ContentValues[])) {
                for (int i = 0; i < (contentValuesArr = (ContentValues[]) args[index]).length; i++) {
                    contentValuesArr[i] = DownloadProviderHook.replaceNotificationPackage(context, contentValuesArr[i]);
                }
            }
            return super.handleCall(who, method, args, context, pkg);
        }
    }

    /**
     * After any delete that removed at least one row, removes the deleted downloads from the
     * caller's session, matching them by URI id or by selection arguments as UpdateHook does.
     */
    private static class DeleteHook extends BaseProviderHook {
        int selectionArgsIndex;

        private DeleteHook(int packageArgIndex, int minArgCount, int uriArgIndex, int selectionArgsIndex) {
            super(packageArgIndex, uriArgIndex, minArgCount);
            this.selectionArgsIndex = selectionArgsIndex;
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object result, Context context) {
            int index;
            if ((result instanceof Integer) && args != null && args.length >= this.minArgCount && ((Integer) result).intValue() > 0) {
                String pkg = this.callingPackage.get();
                if (pkg != null && (index = this.uriArgIndex) > -1 && (args[index] instanceof Uri)) {
                    Session session = DownloadManagerService.forPackage(pkg);
                    if (session != null) {
                        Uri uri = (Uri) args[this.uriArgIndex];
                        boolean useSelection = true;
                        try {
                            long id = Long.parseLong(uri.getLastPathSegment());
                            if (id > 0) {
                                session.removeRequest(id);
                                useSelection = false;
                            }
                        } catch (Exception e) {
                            // Not a single-item URI; fall back to the selection arguments.
                        }
                        int argsIndex = this.selectionArgsIndex;
                        if (useSelection && argsIndex > 0 && (args[argsIndex] instanceof String[])) {
                            long[] ids = DownloadProviderHook.parseLongArray((String[]) args[argsIndex]);
                            if (ids != null && ids.length > 0) {
                                session.removeRequests(ids);
                            }
                        }
                    }
                }
            }
            return super.afterCall(who, method, args, result, context);
        }

        @Override
        protected boolean handleCall(Object who, Method method, Object[] args, Context context, String pkg) {
            return super.handleCall(who, method, args, context, pkg);
        }
    }

    /**
     * Shared base for the download hooks. The constructor indexes give where the package and the
     * URI are and the minimum argument count, with -1 turning the package or URI step off.
     */
    private static class BaseProviderHook extends BaseMethodHook {
        /**
         * Package of the caller for the current call on this thread; set in beforeCall and read by
         * subclasses in handleCall and afterCall.
         */
        ThreadLocal<String> callingPackage;
        int minArgCount;
        int packageArgIndex;
        int uriArgIndex;

        public BaseProviderHook(int packageArgIndex, int uriArgIndex, int minArgCount) {
            this.packageArgIndex = packageArgIndex;
            this.minArgCount = minArgCount;
            this.uriArgIndex = uriArgIndex;
            this.callingPackage = new ThreadLocal<>();
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, Context context) {
            String pkg;
            EsLog.d(DownloadProviderHook.TAG, "method %s  call", method.getName());
            // Reset before anything else, so an early return cannot leave a previous call's
            // package for afterCall.
            this.callingPackage.set(null);
            boolean handled = super.beforeCall(who, method, args, context);
            // With null args or too few arguments, no package or URI handling is done and
            // handleCall is not reached.
            if (args == null || args.length < this.minArgCount) {
                return handled;
            }
            int index = this.packageArgIndex;
            // Only a String at the package index is taken, and the provider then sees the host
            // package in its place.
            if (index <= -1 || !(args[index] instanceof String)) {
                pkg = null;
            } else {
                pkg = (String) args[index];
                args[index] = VirtualCore.get().getHostPackage();
            }
            // An empty or missing package falls back to the current virtual package.
            if (TextUtils.isEmpty(pkg)) {
                pkg = VirtualCore.get().getCurrentPackage();
            }
            this.callingPackage.set(pkg);
            int uriIndex = this.uriArgIndex;
            if (uriIndex > -1 && args[uriIndex] != null && (args[uriIndex] instanceof Uri)) {
                Uri uri = (Uri) args[uriIndex];
                // Redirect content://downloads/all_downloads to the my_downloads view.
                if (uri != null && TextUtils.equals(uri.getScheme(), "content") && TextUtils.equals(uri.getAuthority(), "downloads") && uri.getPath() != null && uri.getPath().startsWith("/all_downloads")) {
                    args[this.uriArgIndex] = Uri.parse(String.format("content://downloads" + uri.getPath().replace("all_downloads", "my_downloads")));
                }
            }
            // handleCall receives the package as a parameter rather than reading callingPackage,
            // so an override can pass a different one on.
            return handleCall(who, method, args, context, pkg);
        }

        protected boolean handleCall(Object who, Method method, Object[] args, Context context, String pkg) {
            return false;
        }
    }
}
