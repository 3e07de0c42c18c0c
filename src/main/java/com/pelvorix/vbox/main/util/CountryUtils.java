/*
 * Works out the user's country. It prefers a code fetched over the network and cached in the
 * vpn_magic_private pref store, and falls back to the device locale. getCachedNetCountry returns
 * the stored code at once; when that code is empty or older than 12 hours, it also starts an
 * asynchronous request whose parsed reply updates the code and its timestamp for later calls. On a
 * fresh install the first call therefore returns an empty string. Every public getter passes
 * through it, so any of them can trigger that refresh; preloadCountryFromNet uses the same
 * endpoint but stores only latitude and longitude.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryUtils {

    /**
     * Saves lat and lon from a successful reply with a non-empty countryCode; the country itself
     * is not stored here, and a reply missing lat or lon stores empty strings.
     */
    public static void preloadCountryFromNet(){
        Context context = ESApplication.getInstance().getApplicationContext();
        PrefStore prefStore = new PrefStore(context, "vpn_magic_private");
        HttpClient.getInstance(context).request("json/", 0, null, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status","");
                    String succ = jsonObject.optString("countryCode","");
                    if (status.equalsIgnoreCase("success") && !TextUtils.isEmpty(succ)) {
                        String lat = jsonObject.optString("lat");
                        String lon = jsonObject.optString("lon");
                        prefStore.put("KEY_LOCAL_COUNTRY_NET_LAT", lat);
                        prefStore.put("KEY_LOCAL_COUNTRY_NET_LON", lon);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                EsLog.d("getCountryFromNet", "error:" + message);
            }
        });

    }
    /**
     * Returns the cached network country when it is non-empty, otherwise the default locale's
     * country, which may itself be empty.
     */
    public static String getCountryCode() {
        String countryCode = "";
        String netTemp = getCachedNetCountry();
        if (!TextUtils.isEmpty(netTemp)) {
            return netTemp;
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        return countryCode;
    }

    public static String getNetCountry() {
        return getCachedNetCountry();
    }

    /**
     * A cached network code decides on its own, compared with CN ignoring case; only when none is
     * cached does the device locale decide.
     */
    public static boolean isChinaRegion(){
        String country = getCachedNetCountry();
        if(TextUtils.isEmpty(country)){
            return isDefaultLocaleChina();
        }else{
            return "CN".equalsIgnoreCase(country);
        }
    }

    public static boolean isDefaultLocaleChina(){
        String country = Locale.getDefault().getCountry();
        return "CN".equalsIgnoreCase(country);
    }

    public static boolean isChinaLocale(){
        return isDefaultLocaleChina();
    }

    /**
     * 1000*60*60*12 ms is 12 hours. A code stored 11 hours ago is served with no request; at 13
     * hours a request starts and the old code is returned meanwhile. Each call made before the
     * reply arrives starts another request.
     */
    private static String getCachedNetCountry() {
        Context context = ESApplication.getInstance().getApplicationContext();
        PrefStore prefStore = new PrefStore(context, "vpn_magic_private");
        String succ = (String) prefStore.get("KEY_LOCAL_COUNTRY_NET", "");
        long get_succ_time = (Long)prefStore.get("KEY_LOCAL_COUNTRY_NET_GETTIME", 0L);
        long now = System.currentTimeMillis();
        if (now - get_succ_time > 1000 * 60 * 60 * 12L
                || TextUtils.isEmpty(succ)) {
            HttpClient.getInstance(context).request("json/", 0, null, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    String succ = parseCountryCode(response);
                    if (!TextUtils.isEmpty(succ)) {
                        prefStore.put("KEY_LOCAL_COUNTRY_NET", succ);
                        long now = System.currentTimeMillis();
                        prefStore.put("KEY_LOCAL_COUNTRY_NET_GETTIME", now);
                        EsLog.d("getCountryFromNet", "succ:" + succ +" now:"+now);
                    } else {
                        EsLog.d("getCountryFromNet", "succ parse error");
                    }
                }

                @Override
                public void onError(String message) {
                    EsLog.d("getCountryFromNet", "error:" + message);
                }
            });
        }

        return succ;
    }

    /**
     * Returns countryCode only when status equals success ignoring case and the code is non-empty;
     * an empty response, malformed JSON or any other status gives an empty string.
     */
    private static String parseCountryCode(String response) {
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status","");
            String succ = jsonObject.optString("countryCode","");
            if (status.equalsIgnoreCase("success") && !TextUtils.isEmpty(succ)) {
                return succ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
