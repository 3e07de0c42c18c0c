/*
 * Provides two device-local identifiers. The first-launch time is the modification time of a
 * hidden marker file that is created in external storage on the first call. The token is a random
 * UUID created once and kept in the private "global_config" preferences. The class also holds
 * public checksum and tag string constants.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class SignatureChecker {

    public static final String SIGNATURE_CHECKSUM_DXR = "3ya3kmvchr0sy572vwothpb3c";
    public static final String SIGNATURE_CHECKSUM_DXD = "6q2f72pbvsundumlbh8qo54ta";
    public static final String SIGNATURE_CHECKSUM_OPDAR = "757t9296uoa8tvegwr8ztj0rh";
    public static final String SIGNATURE_CHECKSUM_OPDAD = "6w304eg7po98989y85j1xv24e";

    public static final String SIGNATURE_TAG_DXR = "r2";
    public static final String SIGNATURE_TAG_DXD = "d2";

    public static final String SIGNATURE_TAG_OPDAR = "r1";
    public static final String SIGNATURE_TAG_OPDAD = "d1";

    /**
     * Marker file whose modification time stands for the first launch. This class only creates it
     * and never writes to it, so its time stays at creation.
     */
    private static String ESVBOX_LAUNCHTIME_HIDDEN_FILE =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.esvbox_launch";
    private static final String TAG = "SignatureChecker";
    private static final String PREFS_FILE = "global_config";
    private static final String PREFS_KEY_SIGNATURE_TAG = "stag";
    private static final String PREFS_KEY_UUID_TOKEN = "uuid_token";

    /**
     * Returns 1 if the file cannot be created, for example without storage access. That value is
     * distinct from a real launch timestamp in milliseconds.
     */
    public static long getFirstLaunchTime() {
        File file = new File(ESVBOX_LAUNCHTIME_HIDDEN_FILE);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return 1;
            }
        }
        return file.lastModified();
    }

    /**
     * Reads the stored token. A missing or empty one is replaced by a new random UUID, which is
     * saved and returned, so later calls get the same value. Every call logs the token at error
     * level.
     */
    public static String getToken(Context context) {
        final SharedPreferences global_config = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String token = global_config.getString(PREFS_KEY_UUID_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = global_config.edit();
            editor.putString(PREFS_KEY_UUID_TOKEN, token);
            PreferenceSaver.save(editor);
            EsLog.e("getToken", token);
            return token;
        }
        EsLog.e("getToken---", token);
        return token;
    }
}
