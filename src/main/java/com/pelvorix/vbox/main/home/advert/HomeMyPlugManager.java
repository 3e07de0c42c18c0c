/*
 * Tracks which of five built-in plug entries (vpn, privacy box, privacy install, sticker, color)
 * are placed in the "my" section, and in what order, in a PrefStore named "home_myplug_app"
 * mapping package key to an int position. A key present in the store marks a placed item of type
 * MODE_ID_1. An unplaced vpn/privacy entry is MODE_ID_2, and an unplaced sticker/color entry is
 * MODE_ID_3. saveOrder replaces the whole store, getSortedItems reads placed items back in order,
 * and getPendingItems and getStickerAndColorItems list what is still unplaced. initDefaultIndexes
 * seeds a starting layout.
 */
package com.pelvorix.vbox.main.home.advert;

import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.PendingAppItem;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.PrefStore;
import com.pelvorix.vbox.main.util.UserStateUtils;

import tracking.events.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HomeMyPlugManager {
    /**
     * volatile lets the double-checked lazy init publish a fully constructed instance to other
     * threads.
     */
    private static volatile HomeMyPlugManager instance;
    private PrefStore prefs;
    /**
     * This order fixes the output order of getAllItems.
     */
    private String[] allApps = new String[]{
            "com.vpn.pkg",
            "com.privacy.box",
            "com.whatsapp.sticker",
            "com.privacy.install",
            "com.whatsapp.color"
    };
    /**
     * Together with stickerAndColorApps this splits allApps into two disjoint groups, which
     * getAllItems and getItemType use to pick a type.
     */
    private String[] vpnAndPrivacyApps = new String[]{
            "com.vpn.pkg",
            "com.privacy.box",
            "com.privacy.install"
    };

    private String[] stickerAndColorApps = new String[]{
            "com.whatsapp.sticker",
            "com.whatsapp.color"
    };

    public HomeMyPlugManager() {
        prefs = new PrefStore(ESApplication.getInstance().getApplicationContext(), "home_myplug_app");
    }

    public static HomeMyPlugManager getInstance() {
        if (instance == null) {
            synchronized (HomeMyPlugManager.class) {
                if (instance == null) {
                    instance = new HomeMyPlugManager();
                }
            }
        }

        return instance;
    }

    /**
     * The selected flag comes from isRestricted, the same way as for the vpn entry.
     */
    private PendingAppItem createPrivacyBoxItem() {
        PendingAppItem pendingAppItem = new PendingAppItem();
        pendingAppItem.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.image_icon_privacy_box);
        pendingAppItem.name = ESApplication.getInstance().getString(R.string.privacy_box);
        pendingAppItem.packageName = "com.privacy.box";
        pendingAppItem.setSelected(isRestricted(pendingAppItem.getPackageName()));
        return pendingAppItem;
    }

    private PendingAppItem createColorItem() {
        PendingAppItem pendingAppItem = new PendingAppItem();
        pendingAppItem.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_color_module);
        pendingAppItem.name = ESApplication.getInstance().getString(R.string.icon_more_color_model);
        pendingAppItem.packageName = "com.whatsapp.color";
        return pendingAppItem;
    }

    private PendingAppItem createPrivacyInstallItem() {
        PendingAppItem pendingAppItem = new PendingAppItem();
        pendingAppItem.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.image_icon_privacy);
        pendingAppItem.name = ESApplication.getInstance().getString(R.string.privacy_install_name);
        pendingAppItem.packageName = "com.privacy.install";
        return pendingAppItem;
    }

    private PendingAppItem createStickerItem() {
        PendingAppItem pendingAppItem = new PendingAppItem();
        pendingAppItem.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.sticker_icon);
        pendingAppItem.name = ESApplication.getInstance().getString(R.string.icon_more_magic_sticker);
        pendingAppItem.packageName = "com.whatsapp.sticker";
        return pendingAppItem;
    }

    private PendingAppItem createVpnItem() {
        PendingAppItem pendingAppItem = new PendingAppItem();
        pendingAppItem.icon = ESApplication.getInstance().getResources().getDrawable(R.drawable.image_icon_vpn);
        pendingAppItem.name = ESApplication.getInstance().getString(R.string.vpn_app_name);
        pendingAppItem.packageName = "com.vpn.pkg";
        pendingAppItem.setSelected(isRestricted(pendingAppItem.getPackageName()));
        return pendingAppItem;
    }

    /**
     * Returns one item per allApps key, in allApps order rather than by position. A stored key
     * gets its saved position and MODE_ID_1; any other key gets its group type with the default
     * sortIndex. Every key lies in one group, so all five appear.
     */
    public List<PendingAppItem> getAllItems() {
        List<PendingAppItem> items = new ArrayList<>();
        int i = 0;
        while (i < allApps.length) {
            String name = allApps[i];
            PendingAppItem item = createItem(name);
            if (prefs.contains(allApps[i])) {
                // The cast expects the int values written by saveOrder and initDefaultIndexes.
                item.sortIndex = (int) prefs.get(allApps[i], 0);
                item.type = AppConstants.MODE_ID_1;
                items.add(item);
            } else {
                if (isVpnOrPrivacyInstall(allApps[i])) {
                    item.type = AppConstants.MODE_ID_2;
                    items.add(item);
                } else {
                    if (isStickerOrColor(allApps[i])) {
                        item.type = AppConstants.MODE_ID_3;
                        items.add(item);
                    }
                }
            }

            i++;
        }

        return items;
    }

    /**
     * Null or empty names give false.
     */
    public boolean isStickerOrColor(String packageName) {
        boolean isSticker = false;
        int i = 0;
        while (i < stickerAndColorApps.length) {
            String name = stickerAndColorApps[i];
            if (!TextUtils.isEmpty(packageName) && packageName.equals(name)) {
                isSticker = true;
                break;
            }
            i++;
        }
        return isSticker;
    }

    public boolean isVpnOrPrivacyInstall(String packageName) {
        boolean isPrivate = false;
        int i = 0;
        while (i < vpnAndPrivacyApps.length) {
            String name = vpnAndPrivacyApps[i];
            if (!TextUtils.isEmpty(packageName) && packageName.equals(name)) {
                isPrivate = true;
                break;
            }
            i++;
        }
        return isPrivate;
    }

    /**
     * Lists vpn/privacy entries with no saved position; the -1 default stands for "absent".
     */
    public List<PendingAppItem> getPendingItems() {
        List<PendingAppItem> items = new ArrayList<>();
        int i = 0;
        while (i < vpnAndPrivacyApps.length) {
            int index = (int) prefs.get(vpnAndPrivacyApps[i], -1);
            if (index == -1) {
                PendingAppItem item = createItem(vpnAndPrivacyApps[i]);
                if (item != null) {
                    item.type = AppConstants.MODE_ID_2;
                    // Below API 21 the vpn entry is left out, matching the filter in
                    // getSortedItems.
                    if (Build.VERSION.SDK_INT < 21) {
                        if (!item.getPackageName().equals("com.vpn.pkg")) {
                            items.add(item);
                        }
                    } else {
                        items.add(item);
                    }

                }
            }
            i++;
        }

        return items;
    }

    /**
     * Seeds positions 0 to 3 for four keys and leaves vpn unplaced, so it shows as pending. It
     * adds to whatever is stored rather than clearing first.
     */
    public void initDefaultIndexes() {
        prefs.put("com.privacy.box", 0);
        prefs.put("com.whatsapp.color", 1);
        prefs.put("com.privacy.install", 2);
        prefs.put("com.whatsapp.sticker", 3);
    }

    /**
     * Each stored key with a known builder becomes a placed item; unknown keys are dropped because
     * createItem returns null. After initDefaultIndexes the result is privacy box, color, privacy
     * install, sticker.
     */
    public List<PendingAppItem> getSortedItems() {
        Map<String, ?> indexs = prefs.getAll();
        List<PendingAppItem> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : indexs.entrySet()) {
            String key = entry.getKey();
            // Casting to int throws ClassCastException if a non-int value was stored.
            int index = (int) entry.getValue();

            PendingAppItem item = createItem(key);
            if (item != null) {
                item.sortIndex = index;
                item.type = AppConstants.MODE_ID_1;
                // On versions before Lollipop the vpn entry stays hidden even when it has a
                // position.
                if (!CommonUtils.isLollipopOrHigher()) {
                    if (!key.equals("com.vpn.pkg")) {
                        list.add(item);
                    }
                } else {
                    list.add(item);
                }
            }
        }

        // Sorting is skipped for zero or one entries; the comparator orders positions from
        // smallest to largest.
        if (list.size() > 1) {
            Collections.sort(list, (o1, o2) -> {
                // 从小到大排序
                int compare = o1.getSortIndex() - o2.getSortIndex();
                if (compare > 0) {
                    return 1;
                } else if (o1.getSortIndex() == o2.getSortIndex()) {
                    return 0;
                } else {
                    return -1;
                }
            });
        }

        return list;
    }

    /**
     * Same as getPendingItems, but for the sticker/color group and with no API-level filter.
     */
    public List<PendingAppItem> getStickerAndColorItems() {
        List<PendingAppItem> items = new ArrayList<>();
        int i = 0;
        while (i < stickerAndColorApps.length) {
            int index = (int) prefs.get(stickerAndColorApps[i], -1);
            if (index == -1) {
                PendingAppItem item = createItem(stickerAndColorApps[i]);
                if (item != null) {
                    item.type = AppConstants.MODE_ID_3;
                    items.add(item);
                }
            }
            i++;
        }

        return items;
    }

    /**
     * Returns null for keys outside allApps; a null name throws on equals.
     */
    private PendingAppItem createItem(String packageName) {
        PendingAppItem item = null;
        if (packageName.equals("com.vpn.pkg")) {
            item = createVpnItem();
        }

        if (packageName.equals("com.privacy.box")) {
            item = createPrivacyBoxItem();
        }

        if (packageName.equals("com.whatsapp.sticker")) {
            item = createStickerItem();
        }

        if (packageName.equals("com.privacy.install")) {
            item = createPrivacyInstallItem();
        }

        if (packageName.equals("com.whatsapp.color")) {
            item = createColorItem();
        }

        return item;
    }

    /**
     * For vpn, returns true until its notice has been shown, for every user.
     */
    public boolean isRestricted(String packageName) {
        if (packageName.equals("com.vpn.pkg")) {
            boolean shown = EventTracker.hasShown(AppConstants.SHOW_REDNEW_VPN);
            if (!shown) {
                return true;
            }
        }

        // For privacy box, returns true only for users who are not new and have not yet seen its
        // notice. All other keys give false.
        if (!UserStateUtils.isNewUser(ESApplication.getInstance())) {
            if (packageName.equals("com.privacy.box")) {
                boolean shown = EventTracker.hasShown(AppConstants.SHOW_REDNEW_APPLOCK);
                return !shown;
            }
        }

        return false;
    }

    /**
     * Returns MODE_ID_3 or MODE_ID_2 by group, or -1 for unknown or empty names. The groups are
     * disjoint, so at most one loop sets the type.
     */
    public int getItemType(String packageName) {
        int type = -1;

        int i = 0;
        while (i < stickerAndColorApps.length) {
            String name = stickerAndColorApps[i];
            if (!TextUtils.isEmpty(packageName) && packageName.equals(name)) {
                type = AppConstants.MODE_ID_3;
                break;
            }
            i++;
        }

        i = 0;
        while (i < vpnAndPrivacyApps.length) {
            String name = vpnAndPrivacyApps[i];
            if (!TextUtils.isEmpty(packageName) && packageName.equals(name)) {
                type = AppConstants.MODE_ID_2;
                break;
            }
            i++;
        }
        return type;
    }

    /**
     * Clearing first turns every entry missing from the new list back into an unplaced one. E.g.
     * [color, vpn] stores color=0 and vpn=1, and the other three become pending. Items with an
     * empty name are skipped but still use up their position number.
     */
    public void saveOrder(List<PendingAppItem> myInOrderList) {
        prefs.clear();
        if (myInOrderList.size() > 0) {
            for (int i = 0; i < myInOrderList.size(); i++) {
                PendingAppItem appItem = myInOrderList.get(i);

                String pkgName = appItem.getPackageName();
                if (!TextUtils.isEmpty(pkgName)) {
                    prefs.put(pkgName, i);
                }
            }
        }
    }
}
