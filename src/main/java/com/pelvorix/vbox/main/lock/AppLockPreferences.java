/*
 * Stores app-lock settings in one private SharedPreferences file through a single process-wide
 * instance: locked and unlocked package lists, password, Base64-encoded email, an initial package,
 * an expiry value and a config data version. initialize must run once before getInstance, and a
 * second call throws. Each package list is kept as one comma-joined string, and every change
 * rebuilds it through parsePackageSet and joinPackages. Writes use apply, so reads see the new
 * value at once while the disk write happens later.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppLockPreferences {


    private final Context context;
    private SharedPreferences preferences;
    private static final String PREFS_NAME = "app_lock_global_config";
    private static final String KEY_CONFIG_DATA_VERSION = "config_data_version";
    private static final String KEY_LOCKED_PKGS = "locked_pkgs";
    private static final String KEY_PASSWORD = "pass_word";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_EXPIRE_TIME = "e_t";
    private static final String KEY_UNLOCKED_PKGS = "unlocked_pkgs";
    private static final String KEY_INIT_PKG = "init_pkg";
    /**
     * Written by markConfigDataCurrent; an absent key reads as 0, so isConfigDataOutdated reports
     * true until that call.
     */
    private static final int CURRENT_DATA_VERSION = 1;

    private static AppLockPreferences instance;

    private AppLockPreferences(Context context) {
        this.context = context;
        this.preferences = getPreferences();
    }

    /**
     * 首个公开的方法，需要提前被初始化
     */
    public static AppLockPreferences initialize(Context context) {
        if (instance != null) {
            throw new RuntimeException("AppLockSharePrefernces has already been initialized");
        }
        // The application context is kept rather than the caller's context, so the static instance
        // does not refer to an activity.
        instance = new AppLockPreferences(context.getApplicationContext());
        return instance;
    }

    /**
     * Null or empty input yields an empty set, and duplicates collapse. The trailing comma added
     * by joinPackages leaves no empty entry, because String.split drops trailing empty strings:
     * "a,b," gives {a, b}.
     */
    private static Set<String> parsePackageSet(String str) {
        Set<String> result = new LinkedHashSet<>();
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        String[] strs = str.split(",");
        for (String s : strs) {
            result.add(s);
        }
        return result;
    }

    public static AppLockPreferences getInstance() {
        if (instance == null) {
            throw new RuntimeException("AppLockSharePrefernces not initialized");
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public Set<String> getLockedPackages() {
        String pkgsDataStr = getPreferences().getString(KEY_LOCKED_PKGS, null);
        return parsePackageSet(pkgsDataStr);
    }

    public String getPassword() {
        return getPreferences().getString(KEY_PASSWORD, null);
    }

    public int getConfigDataVersion() {
        return getPreferences().getInt(KEY_CONFIG_DATA_VERSION, 0);
    }

    public String getEmail() {
        // A missing key decodes zero bytes, so this returns an empty string rather than null. The
        // bytes use the platform default charset, as setEmail does.
        String encode = getPreferences().getString(KEY_EMAIL, null);
        byte[] decode = (encode == null) ? new byte[0] : Base64.decode(encode.getBytes(), Base64.DEFAULT);
        return new String(decode);
    }

    public void setInitPkg(String initPkg) {
        getPreferences().edit().putString(KEY_INIT_PKG, initPkg).apply();
    }

    public Set<String> getUnlockedPackages() {
        String pkgsDataStr = getPreferences().getString(KEY_UNLOCKED_PKGS, null);
        return parsePackageSet(pkgsDataStr);
    }


    public boolean isConfigDataOutdated() {
        return getConfigDataVersion() != CURRENT_DATA_VERSION;
    }

    public void clearUnlockedPackages() {
        getPreferences().edit().putString(KEY_UNLOCKED_PKGS, null).apply();
    }

    public void markConfigDataCurrent() {
        getPreferences().edit().putInt(KEY_CONFIG_DATA_VERSION, CURRENT_DATA_VERSION).apply();
    }

    /**
     * Returns false only for a null or empty name. It returns true whether or not the name was
     * listed, and it writes back only when something was removed.
     */
    public boolean removeLockedPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        SharedPreferences preferences = getPreferences();
        String pkgsDataStr = preferences.getString(KEY_LOCKED_PKGS, "");
        Set<String> pkgs = parsePackageSet(pkgsDataStr);
        if (pkgs.remove(packageName)) {
            pkgsDataStr = joinPackages(pkgs);
            preferences.edit().putString(KEY_LOCKED_PKGS, pkgsDataStr).apply();
        }
        return true;
    }

    public void setPassword(String password) {
        getPreferences().edit().putString(KEY_PASSWORD, password).apply();
    }

    public Long getExpireTime() {
        return getPreferences().getLong(KEY_EXPIRE_TIME, 0);
    }

    /**
     * A comma follows every entry, so {a, b} becomes "a,b," and an empty collection becomes "".
     * Null returns null, which putString treats as removing the key.
     */
    private static String joinPackages(Collection<String> pkgs) {
        if (pkgs == null) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        for (String pkg : pkgs) {
            buffer.append(pkg).append(",");
        }
        return buffer.toString();
    }

    public void setLockedPackages(Collection<String> pkgs) {
        getPreferences().edit().putString(KEY_LOCKED_PKGS, joinPackages(pkgs)).apply();
    }

    public void setEmail(String email) {
        // A null or empty email is stored as the Base64 of zero bytes rather than removed, so
        // getEmail later returns "".
        String encode = TextUtils.isEmpty(email) ? Base64.encodeToString(new byte[0], Base64.DEFAULT) : Base64.encodeToString(email.getBytes(), Base64.DEFAULT);
        getPreferences().edit().putString(KEY_EMAIL, encode).apply();
    }

    /**
     * Reads, changes and rewrites the whole list. Adding a name that is already present leaves the
     * set as it was but still writes the string.
     */
    public boolean addLockedPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        SharedPreferences preferences = getPreferences();
        String pkgsDataStr = preferences.getString(KEY_LOCKED_PKGS, "");
        Set<String> pkgs = parsePackageSet(pkgsDataStr);
        pkgs.add(packageName);
        pkgsDataStr = joinPackages(pkgs);
        preferences.edit().putString(KEY_LOCKED_PKGS, pkgsDataStr).apply();
        return true;
    }

    public String getInitPkg() {
        return getPreferences().getString(KEY_INIT_PKG, null);
    }

    public boolean addUnlockedPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        SharedPreferences preferences = getPreferences();
        String pkgsDataStr = preferences.getString(KEY_UNLOCKED_PKGS, "");
        Set<String> pkgs = parsePackageSet(pkgsDataStr);
        pkgs.add(packageName);
        pkgsDataStr = joinPackages(pkgs);
        preferences.edit().putString(KEY_UNLOCKED_PKGS, pkgsDataStr).apply();
        return true;
    }

    /**
     * Writing null removes the initial package, the locked list and the password. Email, expiry,
     * the unlocked list and the config version are kept.
     */
    public void clearAll() {
        setInitPkg(null);
        setLockedPackages((Collection<String>) null);
        setPassword(null);
    }

    /**
     * putLong takes a primitive, so a null argument throws when it is unboxed.
     */
    public void setExpireTime(Long expireTime) {
        getPreferences().edit().putLong(KEY_EXPIRE_TIME, expireTime).apply();
    }
}
