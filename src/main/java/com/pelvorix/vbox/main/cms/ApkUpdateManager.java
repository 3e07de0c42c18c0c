/*
 * Takes the CMS APK update payload and stores the advertised version and download URL through
 * PrefsManager. It then records in "has_new_version" whether that version is newer than the
 * installed one. Only one instance exists, created lazily by getInstance with double-checked
 * locking on the volatile field. parseData hands the raw string to dispatchData, swallows JSON
 * errors and returns null, so callers read the outcome from preferences.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.update.UpdateDownloadDialog;
import com.pelvorix.vbox.main.update.Version;
import com.pelvorix.vbox.main.util.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateManager extends CmsManagerBase {
    /**
     * Volatile, so any thread that sees a non-null field also sees a fully constructed instance.
     */
    private static volatile ApkUpdateManager instance;

    private ApkUpdateManager() {
        super(CmsKeys.APK_UPDATE);
    }

    private void dispatchData(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // getBoolean throws when "enable" is absent, so a payload without it stores nothing.
        boolean enable = json.getBoolean("enable");
        if (!enable) {
            return;
        }
        JSONObject jsonData = json.getJSONObject("datas");
        if (null == jsonData) {
            return;
        }
        String version = jsonData.getString("version");
        String updateUrl = jsonData.getString("apk_url");
        PrefsManager.getInstance().putString("cms_apk_version", version);
        PrefsManager.getInstance().putString("cms_apk_url", updateUrl);
        // Runs after both values are stored, because checkNewVersion reads the version back from
        // PrefsManager rather than taking it as an argument.
        checkNewVersion();

    }

    public static ApkUpdateManager getInstance()
    {
        if (instance == null) {
            synchronized (ApkUpdateManager.class) {
                if (instance == null) {
                    instance = new ApkUpdateManager();
                }
            }
        }
        return instance;
    }

    private void checkNewVersion()
    {
        String current = ClientUtils.getVersionName(ESApplication.getInstance());
        String cmsVersion = PrefsManager.getInstance().getString("cms_apk_version");
        // If no CMS version was ever stored, has_new_version keeps whatever value it had before.
        if (!TextUtils.isEmpty(cmsVersion)) {
            Version currentVersion = new Version(current);
            Version cmsvers = new Version(cmsVersion);

            // A result of 1 means the CMS version is newer than the installed one.
            if (cmsvers.compareTo(currentVersion) == 1) {
                PrefsManager.getInstance().putBoolean("has_new_version", true);
            } else {
                PrefsManager.getInstance().putBoolean("has_new_version", false);
            }
        }
    }

    /**
     * Downloads the APK at the stored URL in a progress dialog that then offers its install.
     */
    public void startDownload(Context context) {
        new UpdateDownloadDialog(context).show();
    }

    @Override
    protected CmsData parseData(String data, boolean isDefault) {
        try {

            dispatchData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
