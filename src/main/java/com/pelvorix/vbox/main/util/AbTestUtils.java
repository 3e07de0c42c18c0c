/*
 * Supplies string labels for experiments. One label is fixed, one mode is kept in a private
 * preferences file, and a rate-dialog label is either read from shared preferences or derived from
 * the app identifier.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.PreferenceSaver;
import com.pelvorix.vbox.main.ESApplication;

public class AbTestUtils {
    private static final String AB_TEST_NAME = "APK_TEST_MMODE";
    private static final String KEY_TEST_CURRENT = "KEY_TEST_CURRENT";

    /**
     * Returns "A" on every call, without reading any preference or the identifier.
     */
    public static String getAbTestVariant() {
        String currentABMode = "A";
        ESApplication.getInstance();
        return currentABMode;
    }

    /**
     * On the first call of an install no mode is stored, so "C" is written and returned; later
     * calls return whatever is stored under KEY_TEST_CURRENT.
     */
    public static String getCurrentTestMode() {
        SharedPreferences sharedP = ESApplication.getInstance().getBaseContext().getSharedPreferences(AB_TEST_NAME, Context.MODE_PRIVATE);
        String varition = sharedP.getString(KEY_TEST_CURRENT, "");
        if (TextUtils.isEmpty(varition)) {
            SharedPreferences.Editor editor = sharedP.edit();
            editor.putString(KEY_TEST_CURRENT, "C");
            PreferenceSaver.apply(editor);
            return "C";
        }
        return varition;
    }

    public static String getRateDialogVariant() {
        ESApplication context = ESApplication.getInstance();
        String localVariant = "A";
        SharedPreferences sharedP = PrefsManager.getPreferences();
        String varition = sharedP.getString("rate_dialog_abtest", "");
        // When no label is stored, one is derived again on each call and is not saved.
        if (TextUtils.isEmpty(varition)) {
            String rateDialogStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ01234+";
            String rateDialogStr2 = "abcdefghijklmnopqrstuvwxyz56789/";
            String buildID = CommonUtils.getAppIdentifier(context);
            // The identifier's third character picks the label: A if it is in the first string, B
            // if it is in the second, and the default A otherwise. An identifier shorter than
            // three characters makes charAt throw.
            char abtest = buildID.charAt(2);
            String id = String.valueOf(abtest);
            if (rateDialogStr.contains(id)) {
                localVariant = "A";
            } else if (rateDialogStr2.contains(id)) {
                localVariant = "B";
            }
        } else {
            localVariant = varition;
        }
        return localVariant;
    }
}
