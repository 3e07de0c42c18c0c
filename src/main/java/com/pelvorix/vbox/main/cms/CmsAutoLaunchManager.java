/*
 * Passes the raw config string for its key to a fresh FloatMenuConfig, which applies it; no
 * CmsData is produced, so listeners and getData callers get null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.main.supershow.FloatMenuConfig;

public class CmsAutoLaunchManager extends CmsManagerBase {

    private Context context;

    public CmsAutoLaunchManager(Context context) {
	    super(CmsKeys.STICKER);
	    this.context = context;
    }

    @Override
    protected CmsData parseData(String cate, boolean isDefault) {
        FloatMenuConfig config = new FloatMenuConfig();
        config.applyConfig(cate);
        return null;
    }
}
