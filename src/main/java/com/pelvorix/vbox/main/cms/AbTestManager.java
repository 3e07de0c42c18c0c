/*
 * Parses a CMS A/B test payload and keeps its rule name, upper-cased, in the private
 * "APK_TEST_MMODE" preferences along with the version it came with. A stored rule is replaced only
 * when nothing is stored yet or the payload version is larger as an integer. parseData always
 * returns null, so the result reaches the rest of the app only through those preferences.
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

public class AbTestManager extends CmsManagerBase {

    private Context context;

    public AbTestManager(Context context) {
        super(CmsKeys.AB_TEST);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String data, boolean fromCache) {
        try {
            EsLog.d("cms", "CmsAbTestManager data is " + data);
            JSONObject json = new JSONObject(data);
            String rule_name = json.optString("rule-name", "");
            // A missing version defaults to "0", which never replaces a stored version of 0 or
            // more.
            String version = json.optString("version", "0");

            SharedPreferences preferences = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
            String versionCurrent = preferences.getString("KEY_SUPPER_URL_TEST_VERSION", "");
            // Only a newer rule version replaces the stored one.
            if (TextUtils.isEmpty(versionCurrent) || Integer.parseInt(version) > Integer.parseInt(versionCurrent)) {
                SharedPreferences.Editor editor = preferences.edit();
                // Locale.ROOT makes the upper-casing the same on every device language, so "b"
                // always becomes "B".
                editor.putString("KEY_SUPPER_URL_TEST_CURRENT", rule_name.toUpperCase(Locale.ROOT));
                editor.putString("KEY_SUPPER_URL_TEST_VERSION", version);
                PreferenceSaver.apply(editor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
