/*
 * Shared flow for config managers. refresh pulls the live entry for the manager's key from
 * CmsConfigs and caches the raw string in the "data_callback" preferences. It then parses the
 * string on a worker thread and notifies DataCallbackManager listeners on the main thread. getData
 * instead parses the cached string, or the subclass default, on the calling thread. Subclasses
 * supply parseData and may override getDefaultData, getMemoryData, isBlocked and transform.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;

public abstract class CmsManagerBase implements  CmsManager{

    protected String key;

    protected boolean enabled;

	private static final String TAG = "CmsManagerBase";

    private static final String DATA_CALLBACK_PREF = "data_callback";

    /**
     * Static and reassigned by every constructor to the same preferences file, so all managers
     * share one cache, keyed by each manager's own key.
     */
    public static SharedPreferences sharedPrefs ;

	public CmsManagerBase(String key , boolean enabled) {
        this.key = key;
        this.enabled = enabled;
        sharedPrefs = ESApplication.getInstance().getSharedPreferences(DATA_CALLBACK_PREF , Context.MODE_PRIVATE);
	}
    public CmsManagerBase(String k) {
        this.key = k;
        this.enabled = true;
        sharedPrefs = ESApplication.getInstance().getSharedPreferences(DATA_CALLBACK_PREF , Context.MODE_PRIVATE);
    }

	/**
	 * The fetched value is written to the cache even when empty, so a missing entry replaces the
	 * earlier cached string and later getData calls fall back to the default. Parsing runs off the
	 * main thread. The listener callback is posted back to the main thread and carries the
	 * manager's own key, not its registry key.
	 */
	private void dispatchData(String key) {
		String data = CmsConfigs.getConfig(key);
        sharedPrefs.edit().putString(key , data).apply();
        EsLog.e("cms" ,"onDataArrive is = " +  (TextUtils.isEmpty(data) ? "empty " + key: key + " " + data));
		final String finalData = TextUtils.isEmpty(data) ? getDefaultData() : data;
		// With no live entry and no default, nothing is parsed and no listener is called.
		if (!TextUtils.isEmpty(finalData)) {
			EsLog.e(TAG, "from net " +  this.toString() + "|" + finalData);
			ExecutorHelper.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final CmsData parsedData = parseData(finalData, false);
					ExecutorHelper.getInstance().postMain(new Runnable() {
						@Override
						public void run() {
							DataCallbackManager.getInstance().notifyDataArrived(CmsManagerBase.this.key, transform(parsedData));
						}
					});
				}
			});
		}
    }


    @Override
    public void refresh() {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isBlocked()) {
            return;
        }
        dispatchData(key);
	}

	protected String getDefaultData() {
		EsLog.e(TAG, "from default " +  toString());
		return null;
	}

	protected CmsData getMemoryData() {
		return null;
	}

    protected boolean isBlocked() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

	@Override
	public void requestData(ManagerResultCallback callback) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (isBlocked()) {
			return;
		}

		// A memory hit answers on the main thread, while the path below calls the callback on a
		// worker thread, so callers cannot rely on either thread.
		final CmsData memoryData = getMemoryData();
		if (memoryData != null) {
			EsLog.e(TAG, "from memory " +  this.toString());
			ExecutorHelper.getInstance().postMain(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onResult(memoryData);
					}
				}
			});
			return;
		}

		ExecutorHelper.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final CmsData data = getData();
				if (callback != null) {
					callback.onResult(data);
				}

			}
		});
	}

	@Override
	public CmsData getData() {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (isBlocked()) {
            return null;
        }

		CmsData memoryData = getMemoryData();
		if (memoryData != null) {
			return memoryData;
		}

		// Parsed with isDefault true even when the string came from the cache.
		String json = getCachedJson(key);
		if (TextUtils.isEmpty(json)) {
			json = getDefaultData();
		}
		if (!TextUtils.isEmpty(json)) {
			return transform(parseData(json, true));
		}

		return null;
	}

    public String getCachedJson(String key) {
        String json = sharedPrefs.getString(key, null);
        return json;
    }

	public void onDestroy() {
	}

	protected void logError(Exception exception) {
		exception.printStackTrace();
	}

	protected CmsData transform(CmsData data) {
		return data;
	}

	protected abstract CmsData parseData(String cate, boolean isDefault);


}
