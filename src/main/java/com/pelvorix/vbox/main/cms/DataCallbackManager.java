/*
 * Process-wide registry that maps config ids to their managers and fans results out to listeners.
 * init sets the CmsKeys ids, rebuilds the map with one manager per id and refreshes all of them.
 * Each refresh later reaches notifyDataArrived from CmsManagerBase on the main thread. Listeners
 * live in a copy-on-write list, so they can add or remove themselves while a notification loop
 * runs without disturbing it.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCallbackManager {

    private static volatile DataCallbackManager instance;
    private static final String TAG = "IDataCallbackManager";
    private Map<String, CmsManagerBase> managers;
    private List<DataCallbackListener> listeners;

    private DataCallbackManager() {

        managers = new HashMap<>();
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Double-checked locking on the volatile field builds the instance once, even when it is first
     * called from several threads.
     */
    public static DataCallbackManager getInstance() {

        if (instance == null) {
            synchronized (DataCallbackManager.class) {
                if (instance == null) {
                    instance = new DataCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Parses each enabled manager's cached or default config on the calling thread without
     * notifying listeners.
     */
    private void startEnabledManagers() {
        for (CmsManagerBase manager : managers.values()) {
            if (manager.isEnabled()) {
                manager.getData();
            }
        }
    }

    private void refreshManagers() {
        for (CmsManagerBase manager : managers.values()) {
            manager.refresh();
        }
    }

    /**
     * initKeys must come first, because the registry keys are read from CmsKeys. Some managers,
     * such as CmsFacebookLoginManager, also copy a CmsKeys id into their own key in the
     * constructor.
     */
    public void init(Context context) {

        CmsKeys.initKeys("prod");

        // Clearing lets a second init replace every manager instead of mixing old and new ones.
        managers.clear();
        registerManager(CmsKeys.recommendListKey, new RecommendListManager(context));
        registerManager(CmsKeys.rateStrategyKey, new RateStrategyHandler(context));
        // ApkUpdateManager is a shared instance, so a repeated init registers the same object
        // again.
        registerManager(CmsKeys.apkUpdateKey, ApkUpdateManager.getInstance());
        registerManager(CmsKeys.apkTestKey, new CmsAbTestManager(context));
        registerManager(CmsKeys.installRecommendKey, new InstallRecommendManager(context));
        registerManager(CmsKeys.shareConfigKey, new ShareConfigManager(context));
        registerManager(CmsKeys.facebookLoginKey, new CmsFacebookLoginManager(context));
        registerManager(CmsKeys.gpLoginKey, new GpLoginHandler(context));
        registerManager(CmsKeys.appDataKey, new CmsAppDataManager(context));
        registerManager(CmsKeys.vipFreeDayKey, new VipFreeDayManager(context));
        registerManager(CmsKeys.vipControlKey, new VipControlManager(context));
        registerManager(CmsKeys.recommendKey, new CmsRecommendManager(context));
        registerManager(CmsKeys.autoLaunchKey, new CmsAutoLaunchManager(context));
        registerManager(CmsKeys.abTestKey, new AbTestManager(context));
        registerManager(CmsKeys.priceConfigKey, new PriceConfigManager(context));
        registerManager(CmsKeys.vpnTestKey, new VpnTestManager(context));
        registerManager(CmsKeys.magicStickerKey, new CmsMagicStickerManager(context));
        registerManager(CmsKeys.privateBoxKey, new PrivateBoxHandler(context));
        registerManager(CmsKeys.vpnFlowControlKey, new VpnFlowControlManager(context));
        registerManager(CmsKeys.guideNotifyKey, new GuideNotifyManager(context));
        registerManager(CmsKeys.notifyTestKey, new NotifyTestManager(context));
        registerManager(CmsKeys.rateAbtestKey, new RateAbtestHandler(context));

        // Runs after all registrations, so each registered manager is dispatched once; a manager
        // passed with a null or empty id was skipped and is not refreshed.
        refreshManagers();
    }

    public void removeListener(DataCallbackListener listener) {
        // Removing a listener that is not present changes nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(String key) {
        for (DataCallbackListener listener : listeners) {
            listener.onKeyUpdated(key);
        }
    }

    public CmsManagerBase getManager(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return managers.get(key);
    }

    /**
     * A null or empty key is ignored, and a repeated key replaces the earlier manager.
     */
    public void registerManager(String key, CmsManagerBase manager) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        managers.put(key, manager);
    }

    public void addListener(DataCallbackListener listener) {
        // Keeps each listener at most once, so a second add does not double its notifications.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyDataArrived(String key, CmsData data) {
        for (DataCallbackListener listener : listeners) {
            listener.onDataArrived(key, data);
        }
    }

    /**
     * Listeners are kept and only managers are destroyed and removed, so init must run again
     * before getManager returns anything.
     */
    public void release() {
        for (CmsManagerBase manager : managers.values()) {
            manager.onDestroy();
        }
        managers.clear();
    }
}
