/*
 * Tracks which themes and the sticker feature are unlocked, keeping state in two places: VipModule
 * rows in a database table and per-name booleans in the "vip_member" PrefStore that isUnlocked()
 * reads. initVipData() opens the table and seeds seven rows once, and an upgrade from an older
 * schema inserts two permanently unlocked themes. updateResidueDays() fetches server time, stores
 * it, locks expired rows and recomputes remaining days, while unlockLastClicked() grants days from
 * that stored time. Share dialogs and share results are also reported as analytics events. The
 * stored time is written only by updateResidueDays(), so days granted before it runs start from
 * zero.
 */
package com.pelvorix.vbox.main.home.control;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.database.DatabaseManager;
import com.pelvorix.vbox.main.database.dao.ModuleQuery;
import com.pelvorix.vbox.main.database.dao.ModuleUpgradeListener;
import com.pelvorix.vbox.main.db.exception.DBException;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.HttpClient;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.bellevo.ui.statistics.ReportService;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.events.EventTracker;

public class VipMemberManager {

    //<editor-fold desc="声明常量 - Property">
    private volatile static VipMemberManager instance;
    private String logTag = "VipMemberManager";
    private PrefStore preferences;
    /**
     * Holds the server time from the last updateResidueDays(), or 0 when the fetch failed;
     * addVipDays() uses it as the base for new expiry times.
     */
    private String currentTimeKey = "current_time";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms in one day.
     */
    private long oneDayMillis = 24 * 60 * 60 * 1000;

    private String unlockFunCountKey = "unlock_vip_fun_count";
    /**
     * Assigned by initVipData(); updateResidueDays() and unlockLastClicked() also store the result
     * of getDao() here.
     */
    private ModuleQuery<VipModule> vipDao = null;
    //记录用户点击的主题名称
    private String lastClickKey = "last_click_name";
    private String singleMultipleKey = "single_multiple";
    private String stickerSwitchKey = "sticker_switch";

    /**
     * Seed order counts: indices 0 and 1 are seeded unlocked with status 3, and "sticker" is the
     * only entry seeded with function type 2.
     */
    private String[] themeNames = {"dark", "black gold", "blue", "golden", "night", "cyan", "sticker"};

    /**
     * EventTracker flag name marking that the seed rows were written.
     */
    private String initDbKey = "init_db";
    /**
     * Passed when the table is opened; the upgrade listener in initVipData() compares oldVersion
     * against it.
     */
    private int dbVersion = 3;
    //</editor-fold>

    //<editor-fold desc="SingleTon - Property">
    public static VipMemberManager getInstance() {
        if (instance == null) {
            synchronized (VipMemberManager.class) {
                if (instance == null) {
                    instance = new VipMemberManager();
                }
            }
        }
        return instance;
    }

    public VipMemberManager() {
        // All flag and counter reads and writes in this class go to the "vip_member" preference
        // store.
        preferences = new PrefStore(ESApplication.getInstance().getApplicationContext(), "vip_member");
    }
    //</editor-fold>

    //<editor-fold desc="重置订阅商品 - Method">
    public void resetUnlockedModules() {
        try {
            List<VipModule> vipModules = getDao().getAll();
            for (int i = 0; i < vipModules.size(); i++) {
                VipModule vipModule = vipModules.get(i);
                if (vipModule.isUnlock) {
                    vipModule.setExpireTime("0");
                    vipModule.setResidueDay(0);
                    getDao().update(vipModule);
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Dao - Method">
    public ModuleQuery<VipModule> getDao() {
        // When vipDao is still null, opens a fresh query with an empty upgrade listener and
        // returns it without storing it; returns null if opening fails.
        if (vipDao == null) {
            try {
                return DatabaseManager.get(ESApplication.getInstance()).open(dbVersion, "vipdata", "vipmodue", VipModule.class, new ModuleUpgradeListener<VipModule>() {
                    @Override
                    public void onUpgrade(ModuleQuery<VipModule> query, int oldVersion, int newVersion) {
                    }
                });
            } catch (DBException e) {
                e.printStackTrace();
                return null;
            }
        }
        return vipDao;
    }
    //</editor-fold>

    //<editor-fold desc="FreeDays - Method">
    public int getFreeDays() {
        int defaultFreeDays = 1;//默认送1天
        // The stored value is cast to int, so the "freeday" entry must hold an integer; 1 day is
        // the default.
        defaultFreeDays = (int) preferences.get("freeday", defaultFreeDays);
        return defaultFreeDays;
    }
    //</editor-fold>

    //<editor-fold desc="LastClickThemeName - Method">
    public String getLastClickName() {
        String defaultThemeName = "";
        String lastClickThemeStr = (String) preferences.get(lastClickKey, defaultThemeName);
        return lastClickThemeStr;
    }
    //</editor-fold>

    //<editor-fold desc="SelectedModuleName - Method">
    public String getSelectedThemeName() {
        // Falls back to "normal" when no theme has been selected.
        String lastClickThemeStr = (String) preferences.get("select_color_theme_name", "normal");
        return lastClickThemeStr;
    }
    //</editor-fold>

    //<editor-fold desc="InviteDays - Method">
    public int getInviteDays() {
        int defaultInviteDays = 7;//默认7天
        // 7 days is used when "take_invite_day" is not stored.
        return (int) preferences.get("take_invite_day", defaultInviteDays);
    }
    //</editor-fold>

    //<editor-fold desc="UnlockFunCount - Method">
    public int getUnlockFunCount() {
        // Counter that recordLastClickUnlock() increases by one each time.
        return (int) preferences.get(unlockFunCountKey, 0);
    }
    //</editor-fold>

    //<editor-fold desc="InitData - Method">
    public void initVipData() {
        try {
            vipDao = DatabaseManager.get(ESApplication.getInstance()).open(dbVersion, "vipdata", "vipmodue", VipModule.class, new ModuleUpgradeListener<VipModule>() {
                @Override
                public void onUpgrade(ModuleQuery<VipModule> query, int oldVersion, int newVersion) {
                    EsLog.e(logTag, "onUpdate oldVersion == " + oldVersion + "newVersion == " + newVersion);
                    // 旧版本数据库升级时补充两个永久解锁的主题
                    if (oldVersion < dbVersion) {
                        try {
                            VipModule darkModule = new VipModule();
                            darkModule.setFunctionName("dark");
                            darkModule.setUnlock(true);
                            darkModule.setVipStatue(3);
                            darkModule.setExpireTime("");
                            darkModule.setFunctionType(1);
                            VipModule blackGoldModule = new VipModule();
                            blackGoldModule.setFunctionName("black gold");
                            blackGoldModule.setUnlock(true);
                            blackGoldModule.setFunctionType(1);
                            blackGoldModule.setVipStatue(3);
                            blackGoldModule.setExpireTime("");
                            query.insert(darkModule);
                            query.insert(blackGoldModule);
                        } catch (DBException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            int count = (int) vipDao.getCount();
            // Seeds only when the flag is missing and the table is empty, so neither a second call
            // nor rows left by an upgrade cause duplicates.
            if (!EventTracker.hasFlag(initDbKey) && count == 0) {
                for (int i = 0; i < themeNames.length; i++) {
                    VipModule module = new VipModule();
                    module.setFunctionName(themeNames[i]);
                    module.setUnlock(false);
                    module.setExpireTime("0");
                    module.setVipStatue(1);
                    if (themeNames[i].equals("sticker")) {
                        module.setFunctionType(2);
                    } else {
                        module.setFunctionType(1);
                    }

                    // "dark" and "black gold" are seeded unlocked with status 3; the other five
                    // start locked with status 1 and expiry "0".
                    if (i == 0 || i == 1) {
                        module.setVipStatue(3);
                        module.setUnlock(true);
                    }
                    vipDao.insert(module);
                }
                // Set after the loop, so a DBException during insertion leaves the flag unset.
                EventTracker.setFlag(initDbKey);
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="StickerSwitch - Method">
    public boolean isStickerSwitchOn() {
        boolean borrowStatic = false;
        return (boolean) preferences.get(stickerSwitchKey, borrowStatic);
    }
    //</editor-fold>

    //<editor-fold desc="ResidueDays - Method">
    public void updateResidueDays() {
        long nowTime = 0;
        try {
            URL url = null;//取得资源对象
            url = new URL(HttpClient.resolve(""));
            URLConnection uc = url.openConnection();//生成连接对象
            uc.connect();
            // getDate() gives the response Date header in epoch milliseconds, or 0 when the header
            // is absent.
            nowTime = uc.getDate();
            EsLog.e(logTag,"getNetWorkTime: nowTime is == " + nowTime);
            EsLog.e(logTag,"getNetWorkTime: now date is == " + CommonUtils.formatDateTime(nowTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a server time, stores 0 and leaves every row unchanged.
        if (nowTime == 0) {
            preferences.put(currentTimeKey, 0L);
            return;
        }
        preferences.put(currentTimeKey, nowTime);

        vipDao = getDao();
        try {
            List<VipModule> vipModules = vipDao.getAll();
            if (vipModules == null) {
                return;
            }
            for (int i = 0; i < vipModules.size(); i++) {
                VipModule vipModule = vipModules.get(i);
                String expireTimeStr = vipModule.getExpireTime();
                long expireTimeLong = 0L;
                // An empty or null expiry counts as 0.
                if (!TextUtils.isEmpty(expireTimeStr)) {
                    expireTimeLong = Long.parseLong(expireTimeStr);
                }
                EsLog.e(logTag,"expireTime is == " + expireTimeLong + " name == " + vipModule.getFunctionName());
                EsLog.e(logTag,"expireTime date is == " + CommonUtils.formatDateTime(expireTimeLong) + " name == " + vipModule.getFunctionName());
                // Locked rows are marked false in prefs; if one is the selected theme and not
                // status 3, the selection goes back to "normal", with names compared ignoring
                // case.
                if (!vipModule.isUnlock()) {
                    preferences.put(vipModule.getFunctionName(), false);
                    if (vipModule.getFunctionName().equalsIgnoreCase(getSelectedThemeName())
                            && vipModule.getVipStatue() != 3) {
                        setSelectedThemeName("normal");
                    }
                    continue;
                }
                // Expiry earlier than the server time: the row is locked and its remaining days
                // set to 0.
                if (expireTimeLong < nowTime) {
                    vipModule.setUnlock(false);
                    preferences.put(vipModule.getFunctionName(), false);
                    vipModule.setResidueDay(0);
                    vipDao.update(vipModule);
                } else {
                    // Remaining days round up: 129,600,000 ms left is 1.5 days and stores 2; any
                    // fraction between 0 and 1 stores 1; exactly equal times store 0.
                    double residueDay = ((expireTimeLong - nowTime) * 1.0 / oneDayMillis);
                    if (residueDay < 1 && residueDay > 0) {
                        vipModule.setResidueDay(1);
                    } else if (residueDay == 0) {
                        vipModule.setResidueDay(0);
                    } else {
                        vipModule.setResidueDay((int) Math.ceil(residueDay));
                    }
                    vipDao.update(vipModule);
                }
                preferences.put(vipModule.getFunctionName(), true);
            }

        } catch (DBException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="SingleMultiple - Method">
    public void recordLastClickUnlock() {
        String lastClickName = (String) preferences.get(lastClickKey, "");
        if (!TextUtils.isEmpty(lastClickName)) {
            preferences.put(lastClickName, true);
            int unlockCount = getUnlockFunCount();
            preferences.put(unlockFunCountKey, (unlockCount + 1));
        }
    }

    /**
     * Updates each row named like the last click. In single mode a status-1 row moves to status 2
     * and gains the free days (default 1), and any other status gains the invite days (default 7);
     * in multiple mode the row is only unlocked, with no days added.
     */
    public void unlockLastClicked() {
        String lastClickName = getLastClickName();
        vipDao = getDao();
        try {
            List<VipModule> vipModules = vipDao.getAll();
            for (int i = 0; i < vipModules.size(); i++) {
                VipModule vipModule = vipModules.get(i);
                if (isSingleMode()) {
                    if (vipModule.getFunctionName().equals(lastClickName)) {
                        if (vipModule.getVipStatue() == 1) {
                            vipModule.setVipStatue(2);
                            addVipDays(vipModule, getFreeDays());
                        } else {
                            addVipDays(vipModule, getInviteDays());
                        }
                        vipModule.setUnlock(true);
                        preferences.put(vipModule.getFunctionName(), true);
                        vipDao.update(vipModule);
                    }
                } else {
                    if (vipModule.getFunctionName().equals(lastClickName)) {
                        vipModule.setUnlock(true);
                        preferences.put(vipModule.getFunctionName(), true);
                        vipDao.update(vipModule);
                    }
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    //是否是单个解锁模式
    public boolean isSingleMode() {
        // A missing "single_multiple" value counts as 1, so single mode is the default.
        return (int) preferences.get(singleMultipleKey, 1) == 1 ? true : false;
    }
    //</editor-fold>

    //<editor-fold desc="LastClickName - Method">
    public void setLastClickName(String themeName) {
        // Null and empty names are both stored as "".
        if (!TextUtils.isEmpty(themeName)) {
            preferences.put(lastClickKey, themeName);
        } else {
            preferences.put(lastClickKey, "");
        }
    }
    //</editor-fold>

    //<editor-fold desc="Unlock - Method">
    public boolean isUnlocked(String functionName) {
        // Reads the same per-name flags that updateResidueDays() and the unlock methods write; an
        // empty name gives false.
        if (!TextUtils.isEmpty(functionName)) {
            boolean borrowStatic = false;
            return (boolean) preferences.get(functionName, borrowStatic);
        } else {
            return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="SelectedThemeName - Method">
    public void setSelectedThemeName(String selectedThemeName) {
        // Empty names are ignored, so the selection cannot be cleared through this method.
        if (!TextUtils.isEmpty(selectedThemeName)) {
            preferences.put("select_color_theme_name", selectedThemeName);
        }
    }
    //</editor-fold>

    //<editor-fold desc="AddVipDays - Method">
    private void addVipDays(VipModule vipModule, int days) throws DBException {
        int residueDay = vipModule.getResidueDay();
        vipModule.setResidueDay(residueDay + days);

        // Goes through toString() so the stored value parses whatever number type the store
        // returns; it is 0 if no time was saved.
        long currentTime = Long.parseLong(preferences.get(currentTimeKey, 0L).toString());
        EsLog.e(logTag,"addmoduleVipDate: expireTime is == " + CommonUtils.formatDateTime(currentTime + days * oneDayMillis));
        String expireTimeStr = "" + (currentTime + days * oneDayMillis);
        vipModule.setExpireTime(expireTimeStr);
    }
    //</editor-fold>

    //<editor-fold desc="LockAllModules - Method">
    public void lockAllModules() {
        try {
            List<VipModule> vipModules = getDao().getAll();
            for (int i = 0; i < vipModules.size(); i++) {
                VipModule vipModule = vipModules.get(i);
                if (vipModule.isUnlock()) {
                    vipModule.setExpireTime("0");
                    vipModule.setResidueDay(0);
                    vipModule.setUnlock(false);
                    getDao().update(vipModule);
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="ReportShareSuccess - Method">
    public void reportShareSuccess(String source) {
        String eventName;
        if (getInstance().isSingleMode()) {
            eventName = "multiple_vip_share_sucess";
        } else {
            eventName = "single_vip_share_sucess";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("sourceType", source);
            json.put("theme", getInstance().getLastClickName());
            ReportService.reportEvent(eventName, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="StickerSwitch - Method">
    public void setStickerSwitch(boolean isOn) {
        preferences.put(stickerSwitchKey, isOn);
    }
    //</editor-fold>

    //<editor-fold desc="ReportShareDialogClick - Method">
    public void reportShareDialogClick(VipModule vipModule, int installState, String source) {
        String eventName;
        if (!getInstance().isSingleMode()) {
            eventName = "single_share_dialog_click";
        } else {
            int vipStatue = vipModule.getVipStatue();
            if (vipStatue == 2) {
                eventName = "multiple_share_delayed_dialog_click";
            } else {
                eventName = "multiple_share_try_dialog_click";
            }
        }
        try {
            JSONObject json = new JSONObject();
            if (installState == 1) {
                json.put("whatsAppstatue", "install");
            } else {
                json.put("whatsAppstatue", "uninstall");
            }
            json.put("sourceType", source);
            json.put("theme", vipModule.getFunctionName());
            ReportService.reportEvent(eventName, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="ShareDialogShow - Method">
    public void reportShareDialogShow(VipModule vipModule, String source) {
        String eventName;
        if (!getInstance().isSingleMode()) {
            eventName = "single_share_dialog_show";
        } else {
            int vipStatue = vipModule.getVipStatue();
            if (vipStatue == 2) {
                eventName = "multiple_share_delayed_dialog";
            } else {
                eventName = "multiple_share_try_dialog";
            }
        }

        ESApplication application = ESApplication.getInstance();
        PackageInfo packageInfo = PackageUtils.getPackageInfo(application, "com.whatsapp", 0);
        int installState = 0;
        if (packageInfo != null) {
            installState = 1;
        }
        try {
            JSONObject json = new JSONObject();
            if (installState == 1) {
                json.put("whatsAppstatue", "install");
            } else {
                json.put("whatsAppstatue", "uninstall");
            }
            json.put("sourceType", source);
            json.put("theme", vipModule.getFunctionName());
            ReportService.reportEvent(eventName, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    public void release() {
    }

}
