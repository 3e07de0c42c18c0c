/*
 * Parses the CMS install recommend test payload and stores its upper-cased rule name and version
 * in the "APK_TEST_MMODE" preferences, the file AbTestManager also uses but under other keys. Both
 * fields are read with getString, so a payload missing either stores nothing. The result lives
 * only in preferences; parseData returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class InstallRecommendManager extends CmsManagerBase {

    private Context context;

    public InstallRecommendManager(Context context) {
        super(CmsKeys.RECOMMEND_INSTALL);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String data, boolean isDefault) {
        JSONObject json = null;
        try {
            EsLog.d("cms", "CmsRecomendInstallManager data is " + data);
            json = new JSONObject(data);

            String ruleName = json.getString("rule-name");

            String version = json.getString("version");

            SharedPreferences preferences = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);

            // The version is kept under the key ending in CURRENT and the rule name under the one
            // ending in MMODE; a stored "3" is replaced by version "4" but not by another "3".
            String versionCurrent = preferences.getString("APP_HOME_RECOMMEND_TEST_CURRENT", "");
            // Only a newer rule version replaces the stored one.
            if (TextUtils.isEmpty(versionCurrent) || Integer.parseInt(version) > Integer.parseInt(versionCurrent)) {
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("APP_HOME_RECOMMEND_TEST_MMODE", ruleName.toUpperCase(Locale.ROOT));
                editor.putString("APP_HOME_RECOMMEND_TEST_CURRENT", version);
                PreferenceSaver.apply(editor);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
