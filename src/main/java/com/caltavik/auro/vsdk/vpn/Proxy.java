package com.caltavik.auro.vsdk.vpn;

import java.io.Serializable;

/**
 * A VPN server of the server list; level 0 is free, 1 VIP.
 */
public class Proxy implements Serializable {
    public String country;
    public String city;
    public String countryCode;
    public String ip;
    public String lat;
    public String lng;
    public int level;
}
