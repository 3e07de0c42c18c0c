/*
 * Keeps one stored A/B rule name per device and replaces it only when the config carries a newer
 * integer version. It reads the rule name and version from the JSON and compares them against the
 * version saved in the "APK_TEST_MMODE" preferences. On an upgrade it writes both back. It returns
 * no CmsData, so listeners receive null.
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

public class CmsAbTestManager extends CmsManagerBase {

    private Context context;

    public CmsAbTestManager(Context context) {
        super(CmsKeys.RULE_C);
        this.context = context;

    }

    @Override
    protected CmsData parseData(String data, boolean isDefault) {
        try {
            EsLog.d("cms","CmsAbTestManager data is " + data);
            JSONObject rootObj = new JSONObject(data);
            String name = rootObj.getString("rule-name");
            String newVersion = rootObj.getString("version");
            SharedPreferences preferences = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
            String lastVersion = preferences.getString("KEY_TEST_VERSION", "");
            // An empty stored version counts as a first run, so any version is accepted; otherwise
            // the new one must be strictly larger. For example, stored "3" with incoming "5"
            // rewrites both values, while incoming "3" leaves them alone. A non-numeric version
            // throws NumberFormatException, which is not a JSONException and so leaves this
            // method.
            if (TextUtils.isEmpty(lastVersion) || Integer.parseInt(newVersion) > Integer.parseInt(lastVersion)) {
                SharedPreferences.Editor editor = preferences.edit();
                // Locale.ROOT keeps the uppercase form independent of the device language.
                editor.putString("KEY_TEST_CURRENT", name.toUpperCase(Locale.ROOT));
                editor.putString("KEY_TEST_VERSION", newVersion);
                PreferenceSaver.save(editor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
