/*
 * Launches an app from a shortcut intent. The target and optional splash intents are parsed from
 * URI strings in the extras, the target is started as the stored user, and a broadcast then
 * reports which package was opened. The activity shows no UI and finishes as soon as it is
 * created. When AssistantBundles recognizes the target package as WhatsApp, it instead starts an
 * action intent carrying the user, module and display name, and returns without launching or
 * reporting. The report's JSON holds the package name and, when the package lookup succeeds, its
 * target SDK in a second extra.
 */
package com.pelvorix.vbox.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.vbox.assistant.AssistantBundles;
import com.pelvorix.vbox.client.activity.ActivityManagerClient;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.bellevo.ui.inf.LibApplication;
import com.bellevo.ui.inf.LibPackageManager;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutActivity extends Activity {

    /**
     * Extra keys put on the module action intent built below.
     */
    private static final String MODEL_ARGUMENT_KEY = "MODEL_ARGUMENT";
    private static final String INTENT_KEY = "KEY_INTENT";
    private static final String USER_KEY = "KEY_USER";
    private static final String APP_NAME_KEY = "KEY_APP_NAME";
    private static final String DARK_TYPE_KEY = "DARK_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() runs first, so the activity closes after onCreate whatever the outcome, while
        // the rest of the method still executes.
        finish();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The user id defaults to 0 when the shortcut carries none.
        int userId = intent.getIntExtra("_ES_|_user_id_", 0);
        String splashString = intent.getStringExtra("_ES_|_splash_");
        String uriString = intent.getStringExtra("_ES_|_uri_");
        String isDark = intent.getStringExtra("_ES_|_dark");
        Intent splashIntent = null;
        if (splashString != null) {
            try {
                // A malformed splash URI is only printed and leaves splashIntent null, which leads
                // to a direct launch.
                splashIntent = Intent.parseUri(splashString, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        Intent intent1 = null;
        if (uriString != null) {
            try {
                intent1 = Intent.parseUri(uriString, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // Without a parsable target URI, nothing is launched or reported.
        if (intent1 == null) {
            return;
        }

        if (AssistantBundles.isWhatsApp(intent1.getComponent().getPackageName())) {
            Intent intent2 = new Intent();
            intent2.setAction("ACTION_2_OUT_HEAD_OLD_SHORTCUT");
            intent2.addCategory("OLD_SHORTCUT_CATEGORY");
            intent2.putExtra(USER_KEY, userId);
            int moudle = AssistantBundles.getOpenedModule(intent1.getExtras());
            intent2.putExtra(DARK_TYPE_KEY, moudle);
            String appName = null;
            // Modules 1 and 2 get a display name; any other value gets an empty one.
            if (moudle == 1) {
                appName = "WhatsApp Dark Mode";
            } else if (moudle == 2) {
                appName = "WhatsApp Gold Mode";
            } else {
                appName = "";
            }
            intent2.putExtra(APP_NAME_KEY, appName);
            intent2.putExtra(MODEL_ARGUMENT_KEY, "com.whatsapp");
            intent2.putExtra("shortcut_activity_launch", "color_module");
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LibApplication.getLibApp().startActivity(intent2);
            return;
        }

        if (intent1 != null) {
            if (AssistantBundles.isWhatsApp(intent1.getComponent().getPackageName())) {
                intent1.putExtras(AssistantBundles.createMagicStickerBundle(4, "sticker"));
            }
        }
        if (Build.VERSION.SDK_INT >= 15) {
            // Clearing the selector makes the launch resolve by the target intent itself, not by a
            // selector carried in the URI.
            intent1.setSelector(null);
        }
        if (splashIntent == null) {
            try {
                // A failed direct launch is only printed; the report is still sent.
                ActivityManagerClient.getInstance().startActivityAsUser(intent1, userId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // With a splash intent, the target travels in EXTRA_INTENT and the user id in
            // EXTRA_CC, and only the splash activity is started here.
            splashIntent.putExtra(Intent.EXTRA_INTENT, intent1);
            splashIntent.putExtra(Intent.EXTRA_CC, userId);

            startActivity(splashIntent);
        }

        if (intent1 != null) {
            String packageName = intent1.getComponent().getPackageName();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("package_name", packageName);
                if (AssistantBundles.isWhatsApp(packageName)) {
                    if (!TextUtils.isEmpty(isDark)) {
                        jsonObject.put("startWith", "dark");
                    } else {
                        int moudle = AssistantBundles.getOpenedModule(intent1.getExtras());
                        String str = "normal";
                        // Module values 0 to 3 map to a start name; any other value keeps normal.
                        switch (moudle) {
                            case 0:
                                str = "normal";
                                break;
                            case 1:
                                str = "dark";
                                break;
                            case 2:
                                str = "gold";
                                break;
                            case 3:
                                str = "color";
                                break;
                        }
                        jsonObject.put("startWith", str);
                    }
                }
                Intent outIntent = new Intent("REPORT_SHORTCUT_RECEIVER");
                outIntent.putExtra("key_start_app_val", jsonObject.toString());
                try {
                    // A failed package lookup only drops the target SDK entry from the report.
                    PackageInfo pi = LibPackageManager.getPackageInfo(intent1.getPackage(), 0, 0);
                    if (pi != null && pi.applicationInfo != null) {
                        // Despite the variable name, the value is the app's targetSdkVersion.
                        int versionCode = pi.applicationInfo.targetSdkVersion;
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("pkg", intent1.getPackage());
                        jsonObject1.put("target", versionCode);
                        outIntent.putExtra("key_start_app_target_val", jsonObject1.toString());
                    }
                } catch (Exception eee) {
                    EsLog.d("fix-shortcut", "eee:" + eee);
                }

                // The report is sent as an implicit broadcast whether or not the launch succeeded.
                sendBroadcast(outIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
