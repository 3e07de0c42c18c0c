package com.caltavik.auro.vsdk.vpn;

/**
 * A country of the country list with its free (LV0) and VIP (LV1) server counts.
 */
public class Country {
    public String country;
    public String countryCode;
    public String lat;
    public String lng;
    public int freeProxyNum;
    public int vipProxyNum;

    @Override
    public String toString() {
        return country + " (" + countryCode + ") " + lat + "," + lng + " free " + freeProxyNum + " vip " + vipProxyNum;
    }
}
