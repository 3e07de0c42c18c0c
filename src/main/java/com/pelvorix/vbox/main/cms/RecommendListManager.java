/*
 * Turns the CMS recommend payload into stored recommended package lists. dispatchData reads the
 * version and two optional arrays of package names, and stores the show count through
 * PrefsManager. It then passes both lists and the version to PackageTables.saveRecAppPackages and
 * logs how many freq and other packages the table holds. parseData wraps dispatchData, swallows
 * JSON errors and returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.database.PackageTables;
import com.pelvorix.vbox.main.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListManager extends CmsManagerBase {
    private Context context;

    public RecommendListManager(Context context) {
        super(CmsKeys.RECOMMEND);
        this.context = context;
    }

    private void dispatchData(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // A missing "enable" counts as false, so nothing is stored.
        boolean enable = json.optBoolean("enable", false);
        if (!enable) {
            return;
        }
        JSONObject jsonData = json.getJSONObject("datas");
        if (null == jsonData) {
            return;
        }

        // getInt throws when version is missing or not a number, so such a payload stores neither
        // the count nor the lists.
        int version = jsonData.getInt("version");
        String updateUrl = jsonData.optString("update_url");

        // The count is kept as a string and defaults to "3" when absent.
        String recommendCount = jsonData.optString("recommend_count", "3");
        List<String> freqList = new ArrayList<String>();
        // A missing array gives an empty list, which is still saved.
        if (jsonData.has("recommend_list")) {
            JSONArray jsonFreq = jsonData.getJSONArray("recommend_list");
            for (int i = 0; i < jsonFreq.length(); i++) {
                freqList.add(jsonFreq.getString(i));
            }
        }
        List<String> otherFreqList = new ArrayList<String>();
        if (jsonData.has("other_recommend_list")) {
            JSONArray jsonFreq = jsonData.getJSONArray("other_recommend_list");
            for (int i = 0; i < jsonFreq.length(); i++) {
                otherFreqList.add(jsonFreq.getString(i));
            }
        }
        PrefsManager.getInstance().putString("RECOMMEND_SHOW_COUNT", recommendCount);
        EsLog.e("cms", "thread name:" + Thread.currentThread().getName());
        PackageTables.saveRecAppPackages(context, freqList, otherFreqList, version);
        EsLog.e("cms", " freq pkg map size : " + PackageTables.queryPackageNamesByType(context, "freq").size());
        EsLog.e("cms", " other pkg map size : " + PackageTables.queryPackageNamesByType(context, "other").size());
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
