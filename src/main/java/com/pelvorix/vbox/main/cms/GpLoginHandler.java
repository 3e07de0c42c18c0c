/*
 * Parses the CMS entry for the GP login key and saves its package list through PackageTables,
 * tagged with the entry's version. Nothing is saved unless enable is true, datas carries an
 * integer version, and a gp_login_list array is present. Any JSONException is caught and printed,
 * and the method returns null in every case.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.database.PackageTables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Gp登录模块 cms配置数据处理类
 * </p>
 */
public class GpLoginHandler extends CmsManagerBase {
    private Context context;
    public GpLoginHandler(Context context) {
        super(CmsKeys.GP_LOGIN);
        this.context = context;
    }

    @Override
    protected CmsData parseData(String jsonData, boolean isUsingCache) {
        try {
            EsLog.d("cms", "needGplogin data is ==" + jsonData);
            JSONObject jb = new JSONObject(jsonData);
            boolean enable = jb.optBoolean("enable", false);
            if (enable) {
                JSONObject data = jb.getJSONObject("datas");
                if (data != null) {
                    // getInt throws when version is missing or not numeric, and the catch below
                    // then skips the save.
                    int version = data.getInt("version");
                    List<String> needGpLoginList = new ArrayList<>();
                    // An empty gp_login_list still reaches saveGpLoginPackages as an empty list
                    // with the version; an absent one saves nothing.
                    if (data.has("gp_login_list")) {
                        JSONArray jsonArray = data.getJSONArray("gp_login_list");
                        for (int i = 0 ; i < jsonArray.length(); i++) {
                            needGpLoginList.add(jsonArray.getString(i));
                        }
                        PackageTables.saveGpLoginPackages(context, needGpLoginList, version);
                        EsLog.d("cms", "needGPLogin size is " + needGpLoginList.size());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
