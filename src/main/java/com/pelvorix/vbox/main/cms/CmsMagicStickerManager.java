/*
 * Stores the short link from the config in the "vpn_magic_private" preferences. fetchDefault feeds
 * a built-in JSON through the same parser. That path is separate from getDefaultData, so getData
 * with no cached entry still returns null without parsing the built-in JSON.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PreferenceSaver;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsMagicStickerManager extends CmsManagerBase {

	/**
	 * Built-in config used only by fetchDefault; its "datas" object carries the short_url that
	 * parseData stores.
	 */
	private String defaultJson = "{" +
			"            \"name\": \"magic_sticker\"," +
			"            \"enable\": true," +
			"            \"datas\": {" +
                "                \"short_url\":\"https://links.example/\"" +
                "            }" +
			"        }";

	private Context context;

	public CmsMagicStickerManager(Context context) {
		super(CmsKeys.MAGIC_STICKER);
		this.context = context;
	}

	public void fetchDefault() {
		parseData(defaultJson, false);
	}

	@Override
	protected CmsData parseData(String data, boolean isDefault) {
		try {
			EsLog.d("cms","CmsMagicStickerManager data is " + data);
			JSONObject object = new JSONObject(data);

			JSONObject dataObj = object.optJSONObject("datas");
			// Without "datas" nothing is written, and any previously stored link stays.
			if (dataObj == null) {
				return null;
			}
			String shortUrl = dataObj.optString("short_url", "");
			// An empty or missing short_url also leaves the stored value unchanged.
			if (!TextUtils.isEmpty(shortUrl)) {
				SharedPreferences preferences = context.getSharedPreferences("vpn_magic_private", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("KEY_CMS_MAGIC_STICKER_URL",shortUrl);
				PreferenceSaver.save(editor);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
