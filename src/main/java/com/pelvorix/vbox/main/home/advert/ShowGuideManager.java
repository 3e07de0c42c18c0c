/*
 * Runs onboarding guides one at a time, using a PrefStore named "showguide_result". A cursor key
 * holds the name of the guide now due, and each guide's own key holds true once that guide is
 * finished. The advance methods mark the finished guide, then move the cursor to the first
 * unfinished guideOrder entry, skipping the dark and gold guides when the given list has no
 * base-package entry. handleGuide refreshes the adapter while a guide is due, first recording a
 * shortcut package when the create-shortcut guide is current.
 */
package com.pelvorix.vbox.main.home.advert;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.adapters.AppListAdapter2;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.ScannedAppItem;
import com.pelvorix.vbox.main.util.PrefStore;

import java.util.List;

/**
 * 控制显示 show guide 和显示的前后顺序等等逻辑
 */
public class ShowGuideManager {
    private static volatile ShowGuideManager instance;
    private String tag = "HomeShowGuideManager";
    private PrefStore prefs;
    private String guideNameKey = "guidename";

    /**
     * The advance methods skip positions 1 and 2 by index, so reordering this array changes which
     * guides can be skipped.
     */
    private static String[] guideOrder = new String[]{
            AppConstants.ADD_APP_GUIDE_NAME,
            AppConstants.DARK_GUIDE_NAME,
            AppConstants.GOLD_GUIDE_NAME,
            AppConstants.CREATE_SHORTCUT_NAME,
            AppConstants.PRIVACY_INSTALL_NAME
    };

    private ShowGuideManager() {
        prefs = new PrefStore(ESApplication.getInstance().getApplicationContext(), "showguide_result");
    }

    public static ShowGuideManager getInstance() {
        if (instance == null) {
            synchronized (ShowGuideManager.class) {
                if (instance == null) {
                    instance = new ShowGuideManager();
                }
            }
        }

        return instance;
    }

    /**
     * Points the cursor at the first guide; finished flags are left as they are.
     */
    public void markFirstGuideShown(Context context) {
        prefs.put(guideNameKey, AppConstants.ADD_APP_GUIDE_NAME);
    }

    public void markGuideShown(String guideName) {
        prefs.put(guideName, true);
    }

    /**
     * Does nothing while no guide is current.
     */
    public void handleGuide(AppListAdapter2 adapter) {
        String guidename = (String) prefs.get(guideNameKey, "");

        if (!TextUtils.isEmpty(guidename)) {
            if (guidename.equals(AppConstants.CREATE_SHORTCUT_NAME)) {
                saveShortcutName(adapter);
            }
            adapter.notifyDataChangedSafely();
        }
    }


    public boolean isCurrentGuide(String guideName) {
        String guidename = (String) prefs.get(guideNameKey, "");
        return !TextUtils.isEmpty(guidename) && guidename.equals(guideName);
    }

    /**
     * Marks the first four guides finished and points the cursor at the privacy-install guide,
     * jumping straight to the last step.
     */
    public void resetGuides(Context context) {
        prefs.put(AppConstants.ADD_APP_GUIDE_NAME, true);
        prefs.put(AppConstants.DARK_GUIDE_NAME, true);
        prefs.put(AppConstants.CREATE_SHORTCUT_NAME, true);
        prefs.put(AppConstants.GOLD_GUIDE_NAME, true);
        prefs.put(guideNameKey, AppConstants.PRIVACY_INSTALL_NAME);
    }

    public String getCurrentGuide() {
        String guidename = (String) prefs.get(guideNameKey, "");
        return guidename;
    }


    /**
     * 用传入的列表推进到下一个引导
     */
    public void advanceGuideWithList(String finishedGuide, List<AppInfo> items) {
        // Only the current guide can advance, so a stale or repeated call cannot skip a later
        // guide.
        if (!isCurrentGuide(finishedGuide)) {
            return;
        }
        prefs.put(finishedGuide, true);
        // The cursor is removed before the search, so when every guide is done or skipped, no
        // guide stays current.
        prefs.remove(guideNameKey);

        String nextGuide = "";
        // 按顺序向后查找第一个未完成且可用的引导项
        for (int i = 0; i < guideOrder.length; i++) {
            boolean done = (boolean) prefs.get(guideOrder[i], false);
            // E.g. add-app done and no base-package entry: indexes 1 and 2 are skipped, so the
            // create-shortcut guide comes next unless it is already done.
            boolean skip = (i == 1 || i == 2) && !hasWhatsAppItem(items); // DARK/GOLD 在无WhatsApp时跳过
            if (!done && !skip) {
                nextGuide = guideOrder[i];
                break;
            }
        }

        if (!TextUtils.isEmpty(nextGuide)) {
            prefs.put(guideNameKey, nextGuide);
        }
    }

    public boolean isGuideDone(String guideName) {
        return (boolean) prefs.get(guideName, false);
    }

    /**
     * 设置完成后推进到下一个未完成的引导
     */
    public void advanceGuide(String finishedGuide, AppListAdapter2 adapter) {
        if (!isCurrentGuide(finishedGuide)) {
            return;
        }
        prefs.put(finishedGuide, true);
        // 清除当前游标，依赖下面的遍历设置下一个
        prefs.remove(guideNameKey);

        // A null adapter still records the finish and clears the cursor, but no next guide is
        // chosen.
        if (adapter == null) {
            return;
        }

        List<AppInfo> apps = adapter.getItems();

        String nextGuide = "";
        // 按顺序向后查找第一个未完成且可用的引导项
        for (int i = 0; i < guideOrder.length; i++) {
            boolean done = (boolean) prefs.get(guideOrder[i], false);
            boolean skip = (i == 1 || i == 2) && !hasWhatsAppItem(apps); // DARK/GOLD 在无WhatsApp时跳过
            if (!done && !skip) {
                nextGuide = guideOrder[i];
                break;
            }
        }

        if (!TextUtils.isEmpty(nextGuide)) {
            prefs.put(guideNameKey, nextGuide);
        }

    }

    // 记录 shortcut name
    private void saveShortcutName(AppListAdapter2 adapter) {
        // Records only once: the first ScannedAppItem with a package wins, and later calls keep
        // that value.
        if (TextUtils.isEmpty((String) prefs.get("shortcut_name", "")) && adapter != null) {
            List<AppInfo> appItems = adapter.getItems();
            for (int i = 0; i < appItems.size(); i++) {
                AppInfo item = appItems.get(i);
                if (item instanceof ScannedAppItem) {
                    if (!TextUtils.isEmpty(item.getPackageName())) {
                        prefs.put("shortcut_name", item.getPackageName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Linear scan; entries with a null package are passed over.
     */
    public boolean hasWhatsAppItem(List<AppInfo> items) {
        boolean hasApp = false;
        for (int i = 0; i < items.size(); i++) {
            AppInfo info = items.get(i);
            String pkg = info.getPackageName();
            if (pkg != null && pkg.equals("com.whatsapp")) {
                hasApp = true;
                break;
            }
        }

        return hasApp;
    }


}
