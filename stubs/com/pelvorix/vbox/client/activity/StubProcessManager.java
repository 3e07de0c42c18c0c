package com.pelvorix.vbox.client.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Engine stand-in: the clones' services that the stub service (ServiceProxyImpl) of this process
 * hosts, one record each.
 */
public class StubProcessManager {
    private static final StubProcessManager sManager = new StubProcessManager();
    private final Map<ComponentName, CountryDistance> records = new HashMap<>();

    public static StubProcessManager get() {
        return sManager;
    }

    /**
     * The stand-in reaches the hosted services through their records, so it keeps no stub service.
     */
    public void setStubService(Service service) {
    }

    public synchronized CountryDistance getRecord(ComponentName component, boolean create) {
        CountryDistance record = records.get(component);
        if (record == null && create) {
            record = new CountryDistance();
            records.put(component, record);
        }
        return record;
    }

    public synchronized int getBindCount(ComponentName component) {
        CountryDistance record = records.get(component);
        return record == null ? 0 : record.bindCount;
    }

    public synchronized void onConfigurationChanged(Configuration config) {
        for (CountryDistance record : records.values()) {
            if (record.isCreated()) {
                record.service.onConfigurationChanged(config);
            }
        }
    }

    public synchronized void onLowMemory() {
        for (CountryDistance record : records.values()) {
            if (record.isCreated()) {
                record.service.onLowMemory();
            }
        }
    }

    public synchronized void onTrimMemory(int level) {
        for (CountryDistance record : records.values()) {
            if (record.isCreated()) {
                record.service.onTrimMemory(level);
            }
        }
    }

    public synchronized void onUnbind(String type, ComponentName component, Intent intent) {
        CountryDistance record = records.get(component);
        if (record != null && record.isCreated() && record.bindCount > 0) {
            record.bindCount--;
            record.service.onUnbind(intent);
        }
    }

    /**
     * The record of one hosted service: the service once created, its binds and its start ids.
     */
    public static class CountryDistance {
        private Service service;
        private int bindCount;
        private int startId;

        public boolean isCreated() {
            return service != null;
        }

        public void setService(Service service) {
            this.service = service;
        }

        public Service getService() {
            return service;
        }

        public IBinder bind(String type, Intent intent) {
            return service.onBind(intent);
        }

        public void increaseBindCount() {
            bindCount++;
        }

        /**
         * Nothing here asks whether a service was started, so the record keeps only its start ids.
         */
        public void setStarted(boolean started) {
        }

        public void increaseStartId() {
            startId++;
        }

        public int getStartId() {
            return startId;
        }
    }
}
