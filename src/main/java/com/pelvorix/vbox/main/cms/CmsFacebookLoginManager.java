/*
 * Saves the package list from the config, with its version, through PackageTables when the config
 * is enabled. Its key is read from CmsKeys.facebookLoginKey at construction. So CmsKeys.initKeys
 * must have run first; otherwise the key is null and the base class skips refresh and getData.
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

public class CmsFacebookLoginManager extends CmsManagerBase {
    private Context    context;

    public CmsFacebookLoginManager(Context context) {
	    super(CmsKeys.facebookLoginKey);
	    this.context = context;
    }

    @Override
    protected CmsData parseData(String data, boolean isDefault) {
        try {
	        EsLog.d("cms","needfacebook data is == " + data);
	        JSONObject rootObj = new JSONObject(data);
	        boolean enable = rootObj.optBoolean("enable", false);
	        if (enable) {
	            JSONObject dataObj = rootObj.getJSONObject("datas");
	            if (dataObj != null) {
		            // A missing or non-integer "version" throws before anything is saved.
		            int version = dataObj.getInt("version");
		            List<String> list = new ArrayList<String>();
		            // Without "facebook_login_list" nothing is saved, while an empty array saves
		            // an empty list together with the version.
		            if (dataObj.has("facebook_login_list")) {
			            JSONArray array = dataObj.getJSONArray("facebook_login_list");
			            for (int i = 0; i < array.length(); i++) {
				            String str = array.getString(i);
				            list.add(str);
				        }
                        PackageTables.saveFbLoginPackages(context, list, version);
			            EsLog.d("cms","needfacebook_login size is " + list.size());
			        }
		        }
	        }
        } catch (JSONException e) {
	        e.printStackTrace();
	    }
        return null;
    }
}
