/*
 * Turns the advert config into a list of AdvertManager.AdvertApp entries and hands it to the
 * AdvertManager singleton, replacing the list it held. A false or absent "enable" flag pushes an
 * empty list. A JSONException part way through is caught in parseData before setAdvertData runs,
 * so the earlier list stays in place.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvorix.vbox.main.home.advert.AdvertManager;

public class CmsAppDataManager extends CmsManagerBase {

	private Context context;

	public CmsAppDataManager(Context context) {
		super(CmsKeys.APP_AD);
		this.context = context;
	}

	/**
	 * Flattens an array of objects into one map, and a key repeated in a later object overwrites
	 * the earlier value; for example [{"en":"A"},{"en":"B"}] gives en=B. A JSONException stops the
	 * loop, and the entries read so far are returned.
	 */
	private Map<String, String> parseLanguageMap(JSONArray array) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = jsonObject.optString(key, "");
					map.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	private void parseAppDatas(String appDatas) throws JSONException {
		JSONObject rootObj = new JSONObject(appDatas);
		boolean enable = rootObj.optBoolean("enable", false);
		if (enable) {
			// getJSONObject throws when "datas" is missing, so the null check below never sees
			// null and control goes to the catch in parseData.
			JSONObject dataObj = rootObj.getJSONObject("datas");
			if (dataObj != null) {
				JSONArray appObjJSONArray = dataObj.optJSONArray("app_datas");
				List<AdvertManager.AdvertApp> advertApps = new ArrayList<>();
				// A missing "app_datas" array still reaches setAdvertData, with an empty list.
				if (appObjJSONArray != null) {
					for (int i = 0; i < appObjJSONArray.length(); i++) {
						AdvertManager.AdvertApp advertApp = new AdvertManager.AdvertApp();
						JSONObject appObj = appObjJSONArray.getJSONObject(i);
						advertApp.packageName = appObj.optString("pkg", "");
						advertApp.iconUrl = appObj.optString("url_app_icon", "");
						advertApp.imageUrl = appObj.optString("url_ad_img", "");
						advertApp.title = appObj.optString("url_download", "");
						// The two language maps are left untouched on the entry when their arrays
						// are absent.
						JSONArray nameLangJsonArray = appObj.optJSONArray("name_lag");
						if (nameLangJsonArray != null) {
							advertApp.iconUrls = parseLanguageMap(nameLangJsonArray);
						}
						JSONArray descriptionJson = appObj.optJSONArray("description_lag");
						if (descriptionJson != null) {
							advertApp.imageUrls = parseLanguageMap(descriptionJson);
						}
						advertApps.add(advertApp);
					}
				}
				AdvertManager.getInstance().setAdvertData(advertApps);
			}
		} else {
			AdvertManager.getInstance().setAdvertData(new ArrayList<AdvertManager.AdvertApp>());
		}
	}

	@Override
	protected CmsData parseData(String cate, boolean isDefault) {
		try {
			parseAppDatas(cate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
