/*
 * Moves a Bundle through a Parcel as a map from each key to its getString value. Reading rebuilds
 * a new Bundle of strings, so keys with non-string values come back null, and a null bundle is
 * written as an empty map.
 */
package com.pelvorix.vbox.bundle;

import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BundleParcelUtil {

    public static void writeBundle(Parcel out, Bundle bundle) {
        Map map = new HashMap<String, String>();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                map.put(key, bundle.getString(key));
            }
        }
        out.writeMap(map);
    }

    public static Bundle readBundle(Parcel in) {
        Bundle bundle = new Bundle();
        // Must read at the parcel position where writeBundle wrote, because readHashMap expects
        // the layout that writeMap produced.
        Map map = in.readHashMap(String.class.getClassLoader());
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
