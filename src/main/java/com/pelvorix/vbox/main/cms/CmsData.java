/*
 * Plain holder of a content string and a flag; reset and parseJson do nothing here, and toString
 * is Object's.
 */
package com.pelvorix.vbox.main.cms;

import org.json.JSONObject;

public class CmsData {

    public String content;

    public boolean flag;

    @Override
    public String toString() {
        return super.toString();
    }

    public void reset() {

    }

    public void parseJson(JSONObject object) throws Exception {

    }

}
