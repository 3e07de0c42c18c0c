/*
 * Saves the private-app recommendation and choice lists from a CMS payload into the
 * vpn_magic_private preferences as JSON array text. parseData writes only when datas holds both
 * pri_rec_list and pri_choose_list; otherwise it writes nothing. loadPrivateAppList runs the same
 * parse on a built-in copy of the lists, so the preferences can be filled without a CMS response.
 * Every path returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 隐私空间模块 cms配置数据处理类
 * </p>
 */
public class PrivateBoxHandler extends CmsManagerBase {
    /**
     * Built-in copy with the same two arrays as the private-app-list default in CmsConfigs. The
     * two literals are separate, so an edit to one does not reach the other.
     */
    private String privateAppListJson =
                        "{" +
            "            \"name\": \"private_app_list\"," +
            "            \"enable\": true," +
            "            \"datas\": {" +
            "                \"pri_rec_list\":[\"org.mozilla.firefox\"," +
                        "\"com.UCMobile.intl\",\"com.opera.browser\",\"com.ksmobile.cb\"," +
            "\"com.uc.browser.en\",\"org.mozilla.focus\",\"com.duckduckgo.mobile.android\",\"com.brave.browser\"," +
                        "\"com.tinder\",\"sg.bigo.live\",\"omegle.tv\","+
"\"org.telegram.messenger\",\"com.viber.voip\",\"com.vkontakte.android\",\"com.whatsapp.w4b\",\"app.buzz.share\","+
                        "\"com.uc.vmlite\",\"com.p1.mobile.putong\",\"com.videochat.livu\"," +
                        "\"com.myyearbook.m\",\"com.mico\",\"com.exutech.chacha\"," +
                        "\"com.michatapp.im.lite\",\"com.asiainno.uplive.aiglamour\",\"com.zhiliaoapp.musically\"," +
                        "\"com.badoo.mobile\"," +
                        "\"com.jaumo\",\"com.tumblr\",\"ru.ok.android\",\"ru.mamba.client\",\"drug.vokrug\"," +
                        "\"com.dating.android\",\"com.taggedapp\",\"com.linkedin.android\"," +
                        "\"com.blued.international\",\"com.grindrapp.android\"," +
                        "\"com.thankyo.hwgame\"]," +

            "                \"pri_choose_list\":[\"com.tinder\",\"sg.bigo.live\",\"omegle.tv\",\"org.telegram.messenger\",\"com.viber.voip\"," +
"\"com.vkontakte.android\",\"com.whatsapp.w4b\",\"com.p1.mobile.putong\",\"com.linkedin.android\",\"com.blued.international\"," +
"\"com.grindrapp.android\"]" +
            "            }" +
            "        }";


    private Context context;

    public PrivateBoxHandler(Context context) {
        super(CmsKeys.PRIVATE_APP_LIST);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String jsonData, boolean isUsingCache) {
        try {
            EsLog.d("cms", "CmsPrivateBoxManager data is " + jsonData);
            JSONObject jb = new JSONObject(jsonData);
            // optJSONObject and optJSONArray return null rather than throwing, so a payload
            // missing datas or either list falls through quietly; only malformed JSON text reaches
            // the catch.
            JSONObject data = jb.optJSONObject("datas");
            if (data != null) {
                JSONArray recList = data.optJSONArray("pri_rec_list");
                JSONArray chooseList = data.optJSONArray("pri_choose_list");
                if (recList == null || chooseList == null) {
                    return null;
                }
                SharedPreferences preferences = context.getSharedPreferences("vpn_magic_private", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Both arrays are stored as JSON text, so readers must parse them back.
                editor.putString("KEY_CMS_PRIVATE_BOX_RECLIST", recList.toString());
                editor.putString("KEY_CMS_PRIVATE_BOX_CHOOSELIST", chooseList.toString());
                PreferenceSaver.save(editor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void loadPrivateAppList() {
        // isUsingCache is passed as false, but parseData does not read it.
        parseData(this.privateAppListJson, false);
    }
}
