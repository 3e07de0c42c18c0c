/*
 * Keeps per-package custom launcher settings in three preference stores: a display name, an icon
 * index into a fixed drawable table, and a marker that a shortcut was made. Callers get the lazily
 * created singleton, write through saveInstallInfo or markShortcutCreated, and read names, icon
 * ids or drawables back by package key. saveInstallInfo also builds a Bundle naming the changed
 * package and hands it to setExtras, which pushes it at once to every registered ShortcutListener.
 * The listener list is static, so registrations are shared by all instances. migrateIconIndexes
 * rewrites stored icon values that match either of two fixed lists into table indexes.
 */
package com.pelvorix.vbox.main.home.control;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PrefStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrivacyShortcutManager {
    /**
     * Static and shared by every instance; notifyListeners iterates it directly, so a listener
     * must not add or remove listeners while handling onExtrasChanged.
     */
    private static List<ShortcutListener> listeners = new ArrayList<>();
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile PrivacyShortcutManager instance = null;
    private String tag = "PrivacyManager";
    private PrefStore installNameStore;
    private PrefStore installIconStore;
    private PrefStore createShortcutStore;
    /**
     * Holds the last Bundle given to setExtras; this is what each listener receives.
     */
    private Bundle extras;

    /**
     * Checks once without the lock and again inside it, so only the first caller builds the
     * manager and opens its three stores.
     */
    public static PrivacyShortcutManager getInstance() {
        if (instance == null) {
            synchronized (PrivacyShortcutManager.class) {
                if (instance == null) {
                    instance = new PrivacyShortcutManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the stored icon index to a drawable id. 0 means no custom icon: empty pkg, nothing
     * stored, or a stored value past the last icon.
     */
    public int getIconResId(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            int index = (int) installIconStore.get(pkg, -1);
            // With ten icons, a stored 3 yields icon_file, while a stored 10 or more is turned
            // into the -1 case.
            if (index >= iconResIds.length){
                index = -1;
            }
            if (index == -1) {
                return 0;
            } else {
                return iconResIds[index];
            }
        }
        return 0;
    }

    public String getInstallName(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            // Returns the saved name, or an empty string when none was saved.
            String name = (String) installNameStore.get(pkg, "");
            return name;
        }
        return "";
    }

    public boolean hasCreatedShortcut(String pkg) {
        if (createShortcutStore.contains(pkg)) {
            return true;
        }

        return false;
    }

    public boolean hasInstallIcon(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            // Presence check only: a stored index past the end of the table still counts here,
            // although getIconResId returns 0 for it.
            return installIconStore.contains(pkg);
        }
        return false;
    }


    public void removeInstallInfo(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            // Clears the name and icon but keeps the shortcut-created marker, and notifies no
            // listener.
            installNameStore.remove(pkg);
            installIconStore.remove(pkg);
        }
    }

    public void markShortcutCreated(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            // The package is stored as both key and value; hasCreatedShortcut reads back only
            // whether the key is present.
            createShortcutStore.put(pkg, pkg);
        }
    }


    /**
     * Stored icon values are positions in this table, so reordering or inserting entries changes
     * the icon of every saved package.
     */
    private int[] iconResIds = new int[]{
            R.drawable.icon_wifi, R.drawable.icon_compass, R.drawable.icon_game_speed, R.drawable.icon_file, R.drawable.icon_weather,
            R.drawable.icon_radio, R.drawable.icon_sound_recorder, R.drawable.icon_record, R.drawable.icon_calculator, R.drawable.icon_speed
    };

    /**
     * Hands the same extras Bundle to each non-null listener in registration order, on the
     * caller's thread.
     */
    private void notifyListeners() {
        for (ShortcutListener listener : listeners) {
            if (listener != null) {
                listener.onExtrasChanged(extras);
            }
        }
    }

    /**
     * Receives the Bundle built by saveInstallInfo, or any Bundle passed to setExtras.
     */
    public interface ShortcutListener {
        void onExtrasChanged(Bundle extras);
    }

    /**
     * pos 1, 2 and 3 each first look up a custom icon saved under their own fixed package key
     * (.dark, .gold, .color) and otherwise return the matching bundled variant. Any other pos, or
     * an empty originApp, returns the normal variant; originApp is not used in any other way.
     * Example: pos 2 with index 4 stored under the .gold key returns icon_weather.
     */
    public Drawable getWhatsAppIcon(String originApp, int pos) {
        if (!TextUtils.isEmpty(originApp)) {
            if (pos == 1) {
                int whatsapp = getIconResId("com.whatsapp.dark");
                if (whatsapp != 0) {
                    return ESApplication.getInstance().getResources().getDrawable(whatsapp);
                }
                return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_dark);
            }

            if (pos == 2) {
                int whatsapp = getIconResId("com.whatsapp.gold");
                if (whatsapp != 0) {
                    return ESApplication.getInstance().getResources().getDrawable(whatsapp);
                }
                return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_gold);
            }

            if (pos == 3) {
                int whatsapp = getIconResId("com.whatsapp.color");
                if (whatsapp != 0) {
                    return ESApplication.getInstance().getResources().getDrawable(whatsapp);
                }

                return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_color_module);
            }
        }
        return ESApplication.getInstance().getResources().getDrawable(R.drawable.icon_whatsapp_normal);
    }

    public void saveInstallInfo(String pkg, String installName, int iconIndex) {
        if (!TextUtils.isEmpty(pkg)) {
            // An empty name leaves any earlier name in place.
            if (!TextUtils.isEmpty(installName)) {
                installNameStore.put(pkg, installName);
            }

            // -1 means no custom icon, so the old entry is removed rather than stored, and
            // getIconResId then returns 0.
            if (iconIndex != -1) {
                installIconStore.put(pkg, iconIndex);
            } else {
                installIconStore.remove(pkg);
            }

            // A new Bundle for each save; it replaces the extras field and reaches the listeners
            // before this method returns.
            Bundle extras = new Bundle();
            extras.putString(AppConstants.EVENT_ACTION_KEY, AppConstants.EVENT_PRIVACY_KEY);
            extras.putString(AppConstants.PRIVACY_PKGNAME_KEY, pkg);

            setExtras(extras);
        }
    }

    /**
     * Public, so instances can be made beside the singleton; each opens stores with the same three
     * names.
     */
    public PrivacyShortcutManager() {
        installNameStore = new PrefStore(ESApplication.getInstance().getApplicationContext(), "privacy_install_name");
        installIconStore = new PrefStore(ESApplication.getInstance().getApplicationContext(), "privacy_install_icon");
        createShortcutStore = new PrefStore(ESApplication.getInstance().getApplicationContext(), "has_createshortcut");
    }

    public Drawable getIconDrawable(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            // Unlike getIconResId, this returns null rather than 0 when no usable index is stored,
            // so callers must handle null.
            int iconIndex = (int) installIconStore.get(pkg, -1);
            if (iconIndex != -1 && iconIndex < iconResIds.length) {
                return ESApplication.getInstance().getResources().getDrawable(iconResIds[iconIndex]);
            }
        }
        return null;
    }


    public void removeListener(ShortcutListener listener) {
        // Null listeners are ignored, and removing one that was never added changes nothing.
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
        notifyListeners();
    }


    public void addListener(ShortcutListener listener) {
        if (listeners != null && listener != null) {
            // Duplicates are not filtered, so a listener added twice is notified twice per change.
            listeners.add(listener);
        }
    }


    // Stored values that are raw drawable ids are converted to indexes into iconResIds
    public void migrateIconIndexes() {
        String[] oldIconArray = {"2130837690", "2130837658", "2130837662", "2130837661", "2130837685", "2130837670", "2130837676", "2130837672", "2130837654", "2130837677"};
        String[] newIconArray = {"2130837694", "2130837660", "2130837664", "2130837663", "2130837687", "2130837672", "2130837678", "2130837674", "2130837656", "2130837679"};
        List<String> oldIconList = Arrays.asList(oldIconArray);
        List<String> newIconList = Arrays.asList(newIconArray);
        Map<String, ?> all = installIconStore.getAll();
        if (all.size() > 0) {
            Set<String> strings = all.keySet();
            for (String pkg : strings) {
                // Each stored value is compared in its string form. A match in the first list
                // stores that list's position, and a match in the second list then overwrites it.
                // Values already in the range 0 to 9 match neither list, so running this again
                // leaves migrated entries unchanged.
                String iconIndex = String.valueOf(all.get(pkg));
                if (oldIconList.contains(iconIndex)) {
                    installIconStore.put(pkg, oldIconList.indexOf(iconIndex));
                }
                if (newIconList.contains(iconIndex)) {
                    installIconStore.put(pkg, newIconList.indexOf(iconIndex));
                }
            }
        }
    }
}
