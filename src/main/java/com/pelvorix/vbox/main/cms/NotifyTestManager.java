/*
 * Keeps the notify test group that the CMS sends and lets callers read it. parseData stores the
 * upper-cased rule name under "key_notify_test" in the "file_notify_private" preferences and
 * returns null. Any earlier value is overwritten, with no version check. getNotifyTest reads the
 * same key through a PrefStore opened on that file name in the static initializer, and derives a
 * group from the app id when nothing is stored.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PrefStore;

import com.pelvorix.vbox.main.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class NotifyTestManager extends CmsManagerBase {

    private Context context;

    private static PrefStore prefs;

    public NotifyTestManager(Context context) {
        super(CmsKeys.FILE_NOTIFY_TEST);
        this.context = context;
    }

    public static String getNotifyTest() {
        String current = (String) prefs.get("key_notify_test", "");

        if (TextUtils.isEmpty(current)) {
            {
                // Without a stored group, derive one from the third character of the id.
                String keyStr = String.valueOf(CommonUtils.getAppIdentifier(ESApplication.getInstance().getApplicationContext()).charAt(2));
                // A third id character of 'C' gives "A", 'c' gives "B", and 'z' or '7' gives "C";
                // the derived value is not stored.
                if ("ABCDEFGHIJKLMNOPQRSTU".contains(keyStr)) {
                    return "A";
                } else if ("abcdefghijklmnopqrstu".contains(keyStr)) {
                    return "B";
                }

                return "C";
            }
        }

        return current;
    }

    static {
        prefs = new PrefStore(ESApplication.getInstance().getApplicationContext(), "file_notify_private");
    }

    @Override
    protected CmsData parseData(String data, boolean isDefault) {
        try {
            EsLog.d("cms", "CmsVpnPriceSubscriptionAbtestManager data is " + data);
            JSONObject json = new JSONObject(data);
            // A payload without "rule-name" stores an empty string, which getNotifyTest then
            // treats as having no group.
            String rule_name = json.optString("rule-name", "");

            SharedPreferences preferences = context.getSharedPreferences("file_notify_private", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("key_notify_test", rule_name.toUpperCase(Locale.ROOT));
            PreferenceSaver.apply(editor);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
